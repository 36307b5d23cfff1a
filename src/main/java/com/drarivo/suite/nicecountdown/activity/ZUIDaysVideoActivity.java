package com.drarivo.suite.nicecountdown.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.drarivo.share.AuthActivity;
import com.drarivo.share.manager.ShareListener;
import com.drarivo.share.manager.ShareManager;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.constant.PathConstants;
import com.drarivo.suite.nicecountdown.utils.SampledBitmapLoader;
import com.garvinex.suite.utils.storage.DirUtils;
import com.garvinex.suite.utils.file.FileUtils;
import com.garvinex.suite.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import np.DevToolsHelper;

/**
 * Plays a bundled guide video full screen, then shows an action area with replay and share
 * buttons. The video is copied once from assets into app storage. The MediaPlayer follows the
 * surface: surfaceCreated builds and prepares a new player, and surfaceDestroyed releases it.
 * onRestart stops playback and sets restarted, so the next onPrepared shows the action area
 * instead of playing. The Weibo share needs authorization first: shareText is kept while
 * AuthActivity runs under request code 123. shareBitmap is decoded on completion and recycled on
 * the next completion or on destroy.
 */
public class ZUIDaysVideoActivity extends LockGuardActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback
{
    public static final String TAG = ZUIDaysVideoActivity.class.getSimpleName();

    private ImageView backButton;
    private ImageView shareButton;
    private View replayButton;
    private View actionArea;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;

    private PowerManager powerManager;

    private ImageView  weChatButton;
    private ImageView  momentsButton;

    private ImageView sinaButton;
    private ImageView qqButton;
    private ImageView doubanButton;
    private ImageView moreButton;

    /**
     * Start requests are posted here, so they run on the main thread after the current callback
     * returns.
     */
    private Handler playbackHandler = new Handler();
    /**
     * Image posted with the Weibo share; the sampled decode from onCompletion is used when
     * present, otherwise the full resource is decoded on demand.
     */
    Bitmap shareBitmap;

    private String shareText;

    /**
     * Set in onRestart and cleared only by the replay button; while true, onPrepared reveals the
     * action area and does not start playback.
     */
    private boolean restarted = false;

    /**
     * One listener serves every share button and dispatches on view id; the text and icon file are
     * built on each click, even for branches that use neither.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {

        String appName = getString(R.string.app_name);
        String content = getString(R.string.share_content_str_no_url);
        String targetUrl = "http://site.example/?utm_source=count_down_android&utm_medium=video&utm_campaign=referral";
        String shareString = content + "WebSite: " + targetUrl;
            // The first click writes the launcher icon to storage; later clicks reuse the file
            // that already exists.
            String iconPath = saveDrawableAsPng(R.drawable.ic_launcher, "share_default_ic_img.png");

            switch( view.getId() )
            {
            case R.id.vedio_share_weichat:
            {
                Logger.debug(TAG, "onClick share_weichat");
                ShareManager.getInstance(getActivity())
                        .shareToWechat(iconPath, appName, content, targetUrl, new WeChatShareListener());
            }
            break;
            case R.id.vedio_share_pengyouquan:
            {
                ShareManager.getInstance(getActivity())
                        .shareToWechatMoments(iconPath, content, content, targetUrl, new WeChatShareListener());

            }
            break;
            case R.id.vedio_share_sina:
            {
                // Stored before the authorization branch, because when authorization is needed the
                // share is posted later from onActivityResult.
                shareText = shareString;

                ShareManager shareManager = ShareManager.getInstance(getApplicationContext());
                if( !shareManager.isWeiboAuthorized() )
                {
                    Logger.debug("sina", "授权");
                    Intent starter =
                            new Intent(ZUIDaysVideoActivity.this, AuthActivity.class).putExtra("extra_platform", AuthActivity.Platform.Weibo);
                    // Request code 123 ties the result to onActivityResult; the
                    // startActivityForResult override also raises the lock flag, so returning from
                    // authorization does not lock.
                    startActivityForResult(starter, 123);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.toast_shareing_sina, Toast.LENGTH_LONG)
                            .show();

                    // Falls back to a full-size decode when the video has not finished yet or the
                    // sampled bitmap was recycled.
                    if( shareBitmap == null || shareBitmap.isRecycled() )
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_page);
                    ShareManager.getInstance(getApplicationContext())
                            .shareWeiboImage(shareString, shareBitmap, new SinaShareListener());

                }
            }
            break;
            case R.id.vedio_share_qq:
            {
                ShareManager.getInstance(getActivity())
                        .shareToQZone(getActivity(), appName, content, "http://site.example/apps.html", "http://site.example/apps.html", iconPath, new QqShareListener());

            }
            break;
            case R.id.vedio_share_more:
            // The top share button and the "more" button share one branch, which sends plain text
            // through the system chooser.
            case R.id.img_share:
            {
                Logger.debug(TAG, "mOnShareClickListener");
                MobclickAgent.onEvent(getContext(), "VideoPageClickShare");

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareString);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
            }
            break;
            }
        }
    };

    /**
     * 另存为PNG图片
     */
    private String saveDrawableAsPng(int drawableId, String pngName)
    {
        // filePath is set before any I/O; a non-empty existing file is returned as is, so decoding
        // and writing happen only when the file is missing or empty.
        String filePath = "";
        try {
            String filePathDir = DirUtils.getRootDir(getContext()) + File.separator + PathConstants.picPath;
            filePath = filePathDir + File.separator + pngName;

            File file = new File(filePath);
            File dirFile = new File(filePathDir);

            //文件存在
            if (file.exists() && file.length() > 0)
            {
            }
            else
            {
            // Creates the whole directory chain, so the FileOutputStream below can open the file.
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        drawableId);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                // The bytes are encoded, so the bitmap is released before the write that may fail
                bitmap.recycle();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] bitmapByte = byteArrayOutputStream.toByteArray();

                try {
                    fileOutputStream.write(bitmapByte);
                    fileOutputStream.flush();
                } finally {
                    // Closing in finally releases the file even if write or flush throws; the
                    // IOException is then caught and printed below.
                    fileOutputStream.close();
                }
            }
        } catch (IOException e){
            e.printStackTrace();
        }

        return filePath;
    }

    /**
     * Shows a toast on success and on failure; a cancel shows nothing.
     */
    class SinaShareListener extends ShareListener
    {
        @Override
        public void onCancel()
        {

        }

        @Override
        public void onSuccess(ShareManager.SharePlatform platform)
        {
            Toast.makeText(getActivity(), R.string.toast_share_success, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFailure(ShareManager.SharePlatform platform)
        {
            Toast.makeText(getActivity(), R.string.toast_share_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only success is reported to the user; cancel and failure are silent.
     */
    class QqShareListener extends ShareListener
    {
        @Override
        public void onCancel()
        {

        }

        @Override
        public void onSuccess(ShareManager.SharePlatform platform)
        {
            Toast.makeText(getActivity(), R.string.toast_share_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(ShareManager.SharePlatform platform)
        {
        }
    }


    class WeChatShareListener extends ShareListener
    {
        @Override
        public void onCancel()
        {
            // A cancel is reported with the client-unavailable message rather than a cancel
            // message.
            Toast.makeText(getActivity(), R.string.drarivo_sdk_share_wechat_client_unavailable, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ShareManager.SharePlatform platform)
        {
            Toast.makeText(getActivity(), R.string.toast_share_success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(ShareManager.SharePlatform platform)
        {
        }
    }

    /**
     * A zero-delay post still runs on a later loop pass. The screen and player checks are made at
     * run time, since the surface may have been destroyed and the player released by then.
     */
    private void startPlaybackIfScreenOn()
    {
        playbackHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if( powerManager.isScreenOn() )
                {
                    if(mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            }
        }, 0);
    }



    /**
     * Called each time a surface is created. mediaPlayer is assigned before setDataSource, so if
     * setup throws it stays non-null but unprepared until surfaceDestroyed releases it.
     */
    private void prepareMediaPlayer() throws IOException
    {
        String videoPath = getVideoPath();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(videoPath);
        // The display is bound before prepare, so frames render into this surface.
        mediaPlayer.setDisplay(surfaceHolder);

        mediaPlayer.prepare();

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Keeps the screen on through the surface holder only while the video plays.
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Returns the absolute path of the stored copy, or an empty string when the asset copy fails
     * or copyToFile reports false; an existing zero-length file is copied again.
     */
    private String getVideoPath()
    {
        String path = "";
        String pathDir = DirUtils.getRootDir(getContext()) + File.separator + PathConstants.videoPath;
        File videoFile = new File(pathDir + File.separator + "guide.mp4");

        //文件存在
        if (videoFile.exists() && videoFile.length() > 0)
        {
            path = videoFile.getAbsolutePath();
        }
        else
        {
            // The directory is created only when the file is missing; an empty file that already
            // exists is overwritten where it is.
            if(!videoFile.exists())
            {
                File dirFile = new File(pathDir);
                if(!dirFile.exists())
                {
                    dirFile.mkdirs();
                }
            }
            try
            {
                InputStream is = getAssets().open("video/guide.mp4");
                if( FileUtils.copyToFile(is, videoFile) )
                {
                    path = videoFile.getAbsolutePath();
                }
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
        return path;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cdguide_video);

        backButton = (ImageView) findViewById(R.id.img_back);
        shareButton = (ImageView) findViewById(R.id.img_share);
        replayButton = findViewById(R.id.btn_replay);

        actionArea = findViewById(R.id.view_action_area);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);


        weChatButton = (ImageView)findViewById(R.id.vedio_share_weichat);
        momentsButton = (ImageView)findViewById(R.id.vedio_share_pengyouquan);

        sinaButton = (ImageView)findViewById(R.id.vedio_share_sina);
        qqButton = (ImageView)findViewById(R.id.vedio_share_qq);
        doubanButton = (ImageView)findViewById(R.id.vedio_share_douban);

        moreButton = (ImageView)findViewById(R.id.vedio_share_more);

        // The action area stays hidden until the video completes or a restart is prepared.
        actionArea.setVisibility(View.GONE);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState)
    {

    }

    @Override
    protected void initServices()
    {
        // initServices runs first in onCreate, so powerManager is set before any surface or player
        // callback reads it.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    @Override
    protected void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both branches finish; a player that is playing is stopped first so audio ends
                // with the screen.
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    finish();
                } else {
                    finish();
                }
            }
        });

        // An empty listener, so taps on the video do nothing.
        surfaceView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        replayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the actions again and clears restarted before playback is posted, so a
                // later prepare counts as a normal start.
                actionArea.setVisibility(View.GONE);
                restarted = false;
                startPlaybackIfScreenOn();
            }
        });


        shareButton.setOnClickListener(shareClickListener);

        weChatButton.setOnClickListener(shareClickListener);
        momentsButton.setOnClickListener(shareClickListener);

        sinaButton.setOnClickListener(shareClickListener);
        qqButton.setOnClickListener(shareClickListener);
        doubanButton.setOnClickListener(shareClickListener);

        moreButton.setOnClickListener(shareClickListener);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Every exit, including the back button, leaves with the slide-right animation instead of
        // the default one.
        overridePendingTransition(0, R.anim.slide_right_out);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 123 with RESULT_OK posts the stored text; a cancelled authorization or any
        // other request shares nothing.
        super.onActivityResult(requestCode, resultCode, data);

        switch( requestCode )
        {
        case 123:
        {
            switch( resultCode )
            {
            case Activity.RESULT_OK:
            {
                if( shareBitmap == null || shareBitmap.isRecycled() )
                    shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_page);
                ShareManager.getInstance(getApplicationContext())
                        .shareWeiboImage(shareText, shareBitmap, new SinaShareListener());

            }
            break;
            }
        }
        break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The previous bitmap is recycled before it is replaced, so replays do not pile up decoded
        // copies.
        if(shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }

        // Decodes a sampled copy of the splash image, passing 720, for the share image shown with
        // the actions.
        shareBitmap = SampledBitmapLoader.decodeSampled(R.drawable.splash_page, 720, getResources());

        actionArea.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate, so it comes before every creation hook.
        DevToolsHelper.show();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Only the bitmap is freed here; the player is released in surfaceDestroyed.
        if(shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Logger.debug(TAG, "onPrepared");
        // After onRestart the actions are shown instead of playback; otherwise playback starts
        // only while the screen is on, and the screen is checked again when the post runs.
        if( restarted )
            actionArea.setVisibility(View.VISIBLE);
        else
        {
            if( powerManager.isScreenOn() )
                if(mediaPlayer != null) {
                    startPlaybackIfScreenOn();
                }

        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Coming back from the stopped state halts any playback, then marks the restart for
        // onPrepared.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        restarted = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Logger.debug("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Logger.debug(TAG, "surfaceCreated");
        try
        {
            // Failures are only printed, so the screen stays up with no player or an unprepared
            // one.
            prepareMediaPlayer();
        }
        catch( IllegalArgumentException | SecurityException | IllegalStateException | IOException e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Logger.debug(TAG, "surfaceDestroyed");
        if( mediaPlayer != null )
        {
            // Nulling the field lets the posted start and the back button skip the released
            // player; the next surfaceCreated builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
