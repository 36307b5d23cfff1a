/*
 * Covers the guide video of the first start. The splash screen leads to it; the guide copies the
 * bundled clip to storage and plays it once its surface exists. When the clip ends or Skip is
 * pressed, it starts the birthday screen, finishes and sets is_first_install to 1. The setUp
 * method registers a one-second clip under the copy's path and captures the player the screen
 * creates, so the tests can check playback and let time run to the clip's end. When the flag is
 * already set, the guide goes straight on without building its surface.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.constant.PathConstants;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.garvinex.suite.utils.storage.DirUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The guide video of the first start: it plays the bundled clip, and its end or Skip leads
 * to the birthday screen and records is_first_install.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideVideoActivityTest {

    @Rule
    public AppRun run = new AppRun();

    private final Application app = RuntimeEnvironment.getApplication();
    private String videoPath;
    /**
     * Set by the create listener every time a MediaPlayer is made, so it holds the last player
     * created.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        // The media shadow plays a one-second clip from the copy the screen makes of the asset
        videoPath = DirUtils.getRootDir(app) + File.separator + PathConstants.videoPath + File.separator + "guide.mp4";
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so playback can
        // begin as soon as the player is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                player = created;
            }
        });
    }

    // The system's part: the guide's surface comes up
    private static void surfaceCreated(GuideVideoActivity guide) {
        // Robolectric never creates a surface on its own, so every callback registered on the fake
        // holder is called by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) guide.findViewById(R.id.surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs whatever the callbacks posted to the main thread before the test checks playback.
        ShadowLooper.idleMainLooper();
    }

    private int firstInstall() {
        // Reads 0 when the key was never written, which stands for "not yet seen".
        return PrefsManager.getInstance(app).getInt("is_first_install", 0);
    }

    @Test
    public void firstStartPlaysTheGuideThenOpensTheBirthdayScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by two seconds so the splash screen's delayed start is
        // run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideVideoActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideVideoActivity guide = Robolectric.buildActivity(GuideVideoActivity.class, toGuide).setup().get();
        surfaceCreated(guide);
        assertTrue(player.isPlaying());
        // The copy has the same length as the asset, so it is complete by the time playback has
        // begun.
        assertEquals(app.getAssets().openFd("video/guide.mp4").getLength(), new File(videoPath).length());
        // The flag is still unset while the clip plays; it is written only on leaving.
        assertEquals(0, firstInstall());

        // One second of looper time reaches the end of the 1000 ms clip registered in setUp, which
        // fires completion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BrithdayActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals(1, firstInstall());
    }

    @Test
    public void backIsSwallowedAndSkipLeavesForTheBirthdayScreen() {
        GuideVideoActivity guide = Robolectric.buildActivity(GuideVideoActivity.class).setup().get();
        surfaceCreated(guide);

        // Back is swallowed while the video plays, so the screen stays open.
        guide.onBackPressed();
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.skip).performClick();
        assertEquals(BrithdayActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertEquals(1, firstInstall());
    }

    @Test
    public void onceSeenTheGuideGoesStraightToTheBirthdayScreen() {
        PrefsManager.getInstance(app).putInt("is_first_install", 1);
        GuideVideoActivity guide = Robolectric.buildActivity(GuideVideoActivity.class).setup().get();

        // With the flag already set the surface view is never put on screen, and the screen leaves
        // during setup.
        assertNull(guide.findViewById(R.id.surface));
        assertEquals(BrithdayActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
