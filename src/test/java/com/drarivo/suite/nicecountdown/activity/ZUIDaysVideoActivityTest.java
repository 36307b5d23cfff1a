/*
 * Checks the guide video screen opened from settings and its share buttons. setUp registers a
 * one-second clip for the path the screen plays and records each MediaPlayer created, so that
 * playback can be asserted. watchedToTheEnd brings the surface up by calling the holder callbacks,
 * then advances the looper by the clip's length so the video ends and the action area appears.
 * Share results are read from the static last-request fields of the share library classes, the
 * toasts, and the activities started for or without a result.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.drarivo.share.AuthActivity;
import com.drarivo.share.manager.ShareManager;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.constant.PathConstants;
import com.garvinex.suite.utils.storage.DirUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The guide video replayed from settings, and its sharing through ShareManager to the
 * WeChat, Weibo and QQ stand-ins and the system chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ZUIDaysVideoActivityTest {

    /**
     * The expected shared page URL, with its tracking query. It appears in the WeChat, Moments,
     * Weibo and chooser shares.
     */
    private static final String LINK = "http://site.example/?utm_source=count_down_android&utm_medium=video&utm_campaign=referral";

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the create listener to the most recently created player. Replay reuses whatever this
     * holds.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        // The media shadow plays a one-second clip from the copy the screen makes of the asset
        String videoPath = DirUtils.getRootDir(app) + File.separator + PathConstants.videoPath + File.separator + "guide.mp4";
        // MediaInfo takes a 1000 ms duration and no preparation delay. Playback of a path only
        // works once it has been registered here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                player = created;
            }
        });
    }

    // Opened from the settings row, its surface brought up, played to the end
    private ZUIDaysVideoActivity watchedToTheEnd() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ViewGroup) settings.findViewById(R.id.view_action_items_container)).getChildAt(5).performClick();
        ZUIDaysVideoActivity video = Robolectric.buildActivity(ZUIDaysVideoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.surface)).getFakeSurfaceHolder();
        // Calls each registered surfaceCreated by hand, the way a real surface coming up would.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs the queued prepare and start, so the player reports playing before any time passes.
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPlaying());
        // One second equals the registered duration, so completion fires and the actions show.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return video;
    }

    /**
     * Idles after the click so that any work the share posts has run before the asserts.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void finishedVideoSharesToWechatMomentsQzoneAndTheChooser() {
        ZUIDaysVideoActivity video = watchedToTheEnd();
        assertEquals(View.VISIBLE, video.findViewById(R.id.view_action_area).getVisibility());
        String appName = app.getString(R.string.app_name);
        String content = app.getString(R.string.share_content_str_no_url);

        click(video, R.id.vedio_share_weichat);
        SendMessageToWX.Req wechat = WXAPIFactory.lastRequest;
        // A session share carries the app name as title, the share text as description, LINK as
        // the page, and a thumbnail.
        assertEquals(SendMessageToWX.Req.WXSceneSession, wechat.scene);
        assertEquals(appName, wechat.message.title);
        assertEquals(content, wechat.message.description);
        assertEquals(LINK, ((WXWebpageObject) wechat.message.mediaObject).webpageUrl);
        assertNotNull(wechat.message.thumbImage);

        click(video, R.id.vedio_share_pengyouquan);
        SendMessageToWX.Req moments = WXAPIFactory.lastRequest;
        // A Moments share puts the share text in the title, not the app name.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(content, moments.message.title);
        assertEquals(LINK, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

        click(video, R.id.vedio_share_qq);
        assertEquals(appName, com.tencent.tauth.c_2.lastShare.getString("title"));
        assertEquals(content, com.tencent.tauth.c_2.lastShare.getString("summary"));
        // The QQ share points at the apps page rather than LINK, and a success toast follows.
        assertEquals("http://site.example/apps.html", com.tencent.tauth.c_2.lastShare.getString("targetUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Given only a picture's URL, QZone gets that URL
        ShareManager.getInstance(app).shareToQZone(video, appName, content, LINK, "http://site.example/icon.png", "", null);
        assertEquals(Arrays.asList("http://site.example/icon.png"), com.tencent.tauth.c_2.lastShare.getStringArrayList("imageUrl"));

        click(video, R.id.vedio_share_more);
        Intent chooser = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps an ACTION_SEND whose text is the share content, then WebSite: , then
        // LINK, with no separator before WebSite.
        assertEquals(content + "WebSite: " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void weiboShareWaitsForSignInThenGoesStraightOut() {
        ZUIDaysVideoActivity video = watchedToTheEnd();

        // A cancelled sign-in shares nothing
        click(video, R.id.vedio_share_sina);
        // The Weibo button first starts AuthActivity for a result, with the Weibo platform extra.
        ShadowActivity.IntentForResult signIn = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(AuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(AuthActivity.Platform.Weibo, signIn.intent.getSerializableExtra("extra_platform"));
        shadowOf(video).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // After a cancelled result nothing is posted.
        assertNull(com.sina.weibo.sdk.d.a.b_2.lastStatus);

        click(video, R.id.vedio_share_sina);
        signIn = shadowOf(video).getNextStartedActivityForResult();
        // Building AuthActivity here finishes with RESULT_OK at once, and its result intent is fed
        // back to the video screen.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        shadowOf(video).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        ShadowLooper.idleMainLooper();
        String post = app.getString(R.string.share_content_str_no_url) + "WebSite: " + LINK;
        assertEquals(post, com.sina.weibo.sdk.d.a.b_2.lastStatus);
        assertNotNull(com.sina.weibo.sdk.d.a.b_2.lastImage);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Signed in now: the next share goes out at once, with no sign-in between
        com.sina.weibo.sdk.d.a.b_2.lastStatus = null;
        click(video, R.id.vedio_share_sina);
        assertEquals(post, com.sina.weibo.sdk.d.a.b_2.lastStatus);
    }

    @Test
    public void replayHidesTheActionsAndPlaysAgain() {
        ZUIDaysVideoActivity video = watchedToTheEnd();

        // Replay hides the actions and restarts the player. Another second of looper time ends the
        // clip and shows the actions again.
        click(video, R.id.btn_replay);
        assertEquals(View.GONE, video.findViewById(R.id.view_action_area).getVisibility());
        assertTrue(player.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, video.findViewById(R.id.view_action_area).getVisibility());
    }
}
