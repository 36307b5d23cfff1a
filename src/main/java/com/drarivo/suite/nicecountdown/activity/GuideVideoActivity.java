/*
 * On the first launch, plays a bundled guide video full-screen in landscape; after it ends or is
 * skipped, sets "is_first_install" to 1 and opens BrithdayActivity. Later launches forward
 * straight to that screen. The video is copied from assets into a folder under the app's root
 * directory once and then reused. Playback follows the surface: surfaceCreated prepares the
 * player, onPrepared starts it only while the screen is on, and surfaceDestroyed releases it.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvinex.suite.utils.storage.DirUtils;
import com.garvinex.suite.utils.file.FileUtils;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.constant.PathConstants;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import np.DevToolsHelper;

public class GuideVideoActivity extends LockGuardActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    public static final String TAG = GuideVideoActivity.class.getSimpleName();

    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private PowerManager powerManager;
    private PrefsManager preferences;

    /**
     * The start is posted with zero delay, so it runs on a later turn of the message loop. It
     * checks the screen state and mediaPlayer again because surfaceDestroyed may have released and
     * cleared the player in the meantime.
     */
    private void startPlaybackDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isInteractive exists from API 20; older versions use isScreenOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    if (powerManager.isInteractive() && mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                } else {
                    if (powerManager.isScreenOn() && mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                }
            }
        }, 0);
    }

    /**
     * The player is created fresh each time the surface appears, since surfaceDestroyed releases
     * the previous one. prepare() blocks until the file is ready.
     */
    private void preparePlayer() throws IOException {
        String path = resolveVideoPath();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(path);
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.prepare();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Returns the cached copy when it exists and is not empty. Otherwise it creates the folder and
     * copies the asset. result stays empty when the copy does not succeed, and any error that
     * setDataSource then throws is caught in surfaceCreated.
     */
    private String resolveVideoPath() {
        String videoFolder = DirUtils.getRootDir(getContext()) + File.separator + PathConstants.videoPath;

        String assetPath = "";
        String cachePath = "";
        String result = "";

        File videoFile = new File(videoFolder + File.separator + "guide.mp4");
        // A zero-length file counts as missing, so a copy that stopped part way is done again.
        if (videoFile.exists() && videoFile.length() > 0) {
            result = videoFile.getAbsolutePath();
        } else {
            if (!videoFile.exists()) {
                File dir = new File(videoFolder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            boolean done = false;

            // copy the bundled video out of the assets into the cache folder
            assetPath = "video/guide.mp4";
            cachePath = videoFolder + File.separator + "guide.mp4";
            try {
                InputStream inputStream = getAssets().open(assetPath);
                done = FileUtils.copyToFile(inputStream, new File(cachePath));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (done) {
                result = new File(cachePath).getAbsolutePath();
            }
        }
        return result;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        preferences = PrefsManager.getInstance(this);
        // A value of 0 means the guide has not yet been finished or skipped.
        if (preferences.getInt("is_first_install", 0) == 0) {
            // Window features must be requested before setContentView, which is why this comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
            setContentView(R.layout.activity_guide_vedio);
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface);
            TextView skipTv = (TextView)findViewById(R.id.skip);
            skipTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BrithdayActivity.class);
                    preferences.putInt("is_first_install", 1);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }else {
            Intent intent = new Intent(getActivity(), BrithdayActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();

        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initServices() {
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    }

    @Override
    protected void bindListeners() {}

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Back is ignored, so the guide can only be left by skipping it or letting it finish.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The flag is set here as well as on skip, so the guide is shown only until one of them
        // happens.
        preferences.putInt("is_first_install", 1);
        Intent intent = new Intent(getActivity(), BrithdayActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DevToolsHelper.show();
        super.onCreate(savedInstanceState);
    }

    /**
     * The player is stopped and released here only if it is still playing; normally
     * surfaceDestroyed has already released it and set it to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public void onPrepared(MediaPlayer mp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (powerManager.isInteractive() && mediaPlayer != null) {
                startPlaybackDelayed();
            }
        } else {
            if (powerManager.isScreenOn() && mediaPlayer != null) {
                startPlaybackDelayed();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            preparePlayer();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Setting the field to null lets startPlaybackDelayed and onDestroy see that the player is
        // gone.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
