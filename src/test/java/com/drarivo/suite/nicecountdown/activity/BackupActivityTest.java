/*
 * Robolectric tests for the cloud backup screen, run against the HTTP server that the AppRun rule
 * exposes. Sign-in clicks a login button, builds the auth activity from the intent it starts, and
 * hands its result back to the backup screen. Because the work finishes asynchronously, visibility
 * and finishing checks are polled with waitFor. Results are verified by posting to the server's
 * download path and indexing the returned events by title. setNetwork switches the connectivity
 * the screen sees: wifi skips the confirmation dialog, and an offline setting turns each request
 * into a toast.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drarivo.suite.nicecountdown.AppRun.setNetwork;
import static com.drarivo.suite.nicecountdown.AppRun.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.drarivo.share.AuthActivity;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.UserPrefs;
import com.drarivo.suite.nicecountdown.model.CountDown;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Cloud backup from the settings screen, against the back-end stand-in. Robolectric's
 * network is a connected mobile one unless a test changes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    @Rule
    public AppRun run = new AppRun();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A condition for waitFor that re-reads the view's visibility on every poll.
     */
    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Same pattern as visible, but it polls until the activity has called finish.
     */
    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private byte[] get(String url) throws Exception {
        // Reads the whole response body; a non-2xx status makes openStream throw, which fails the
        // test.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // The events the server keeps for the uid, read through its download path, by title
    private Map<String, JSONObject> backedUp(int uid) throws Exception {
        // setDoOutput makes this a POST. The body is the form-encoded user_id, and the answer's
        // data_json.events holds what was last backed up for that uid.
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.getBaseUrl() + "/api/v1/user/sync/download/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user_id=" + uid).getBytes("UTF-8"));
        }
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        Map<String, JSONObject> events = new HashMap<String, JSONObject>();
        JSONArray array = answer.getJSONObject("data_json").getJSONArray("events");
        // Events are keyed by title; if two share a title, the later one replaces the earlier one
        // in the map.
        for (int i = 0; i < array.length(); i++) events.put(array.getJSONObject(i).getString("title"), array.getJSONObject(i));
        return events;
    }

    private static CountDown event(String title, String imagePath) {
        CountDown event = new CountDown();
        // The id comes from the title's hash, so each test's distinct titles give distinct ids.
        // The far-future dates keep the events from being past, and save() writes them at once.
        event.countId = title.hashCode();
        event.title = title;
        event.normalDate = "2099-01-01";
        event.notifyTime = "2099-01-01";
        event.color = "#E610BDDC";
        event.imagePath = imagePath;
        event.save();
        return event;
    }

    // Signs in through the stand-in SDK that the button starts, and hands its answer back
    private static void signIn(BackupActivity backup, int button) {
        // The click must start an activity for result. The auth activity is built from that
        // intent, the main looper runs so it can set its result, and that code and intent are fed
        // back as the screen's result.
        backup.findViewById(button).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(backup).getNextStartedActivityForResult();
        AuthActivity authActivity = Robolectric.buildActivity(AuthActivity.class, auth.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(backup).receiveResult(auth.intent, shadowOf(authActivity).getResultCode(), shadowOf(authActivity).getResultIntent());
    }

    private String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    // Native graphics, as the start command draws: the photo is decoded by Robolectric's native bitmaps
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backupFromSettingsUploadsTheLocalPhotoAndSendsEveryEvent() throws Exception {
        File photo = new File(context.getFilesDir(), "photo.png");
        // Copies the png into the app's files directory and saves an event pointing at it with a
        // file uri, so the backup has a local photo to upload.
        Files.copy(new File("stubs/backend/placeholder.png").toPath(), photo.toPath());
        event("photo", "file://" + photo.getAbsolutePath());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.view_action_items_container);
        // Finds the backup row by its title text rather than its position; every row with that
        // title is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.txt_title);
            if (title.getText().toString().equals(context.getString(R.string.data_backup))) rows.getChildAt(i).performClick();
        }
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        signIn(backup, R.id.btn_login_qq);
        View backupButton = backup.findViewById(R.id.btn_backup);
        // The backup button appears only once sign-in has finished, which is also when a positive
        // uid has been stored.
        waitFor(visible(backupButton));
        int uid = UserPrefs.getUid(context);
        assertTrue(uid > 0);

        // On a mobile network the backup asks first
        backupButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(finishing(backup));
        assertEquals(context.getString(R.string.backup_complete), ShadowToast.getTextOfLatestToast());

        Map<String, JSONObject> events = backedUp(uid);
        // the four default events of the first start and the photo
        assertEquals(5, events.size());
        JSONObject sent = events.get("photo");
        // An uploaded photo is sent with an empty image_path; its qn_key names the stored file,
        // and downloading that file returns the original bytes.
        assertEquals("", sent.getString("image_path"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(run.server.getBaseUrl() + "/files/" + sent.getString("qn_key")));
        // A built-in asset that needs no upload keeps its assets path.
        assertEquals("assets://pictures/holiday_7.jpg", events.get("元旦").getString("image_path"));
    }

    @Test
    public void picturesAreSentByTheirScheme() throws Exception {
        // Clears the default events, so only these five scheme cases are sent.
        new Delete().from(CountDown.class).execute();
        event("web", "http://cdn.example/images/web.jpg");
        event("mapped asset", "assets://pictures/love.jpg");
        event("asset", "assets://pictures/love_8.jpg");
        event("missing photo", "file:///no/such/photo.jpg");
        event("camera", "content://com.drarivo.suite.nicecountdown.fileprovider/cache/1.png");
        // Signs up straight against the server and stores the uid, so the screen opens already
        // signed in.
        UserPrefs.setUid(context, new JSONObject(new String(get(run.server.getBaseUrl() + "/api/user/signup/?sns_type=QQ&sns_id=x"), "UTF-8")).getInt("uid"));

        // A stored uid skips the sign-in; on wifi the backup starts without asking
        setNetwork(ConnectivityManager.TYPE_WIFI);
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertEquals(View.GONE, backup.findViewById(R.id.layout_login).getVisibility());
        backup.findViewById(R.id.btn_backup).performClick();
        // On wifi no confirmation dialog is shown before the backup starts.
        assertNull(ShadowAlertDialog.getLatestDialog());
        waitFor(finishing(backup));

        Map<String, JSONObject> events = backedUp(UserPrefs.getUid(context));
        assertEquals("http://cdn.example/images/web.jpg", events.get("web").getString("image_path"));
        // love.jpg is sent as a web URL while love_8.jpg keeps its assets path, so the conversion
        // depends on the file name and not only on the scheme.
        assertEquals("http://cdn.example/images/824fa998e8b8cc4753cbefa6dab63f82_1688x1125.jpg", events.get("mapped asset").getString("image_path"));
        assertEquals("assets://pictures/love_8.jpg", events.get("asset").getString("image_path"));
        // A photo whose upload keeps failing is sent with its bare path and no key
        assertEquals("/no/such/photo.jpg", events.get("missing photo").getString("image_path"));
        assertFalse(events.get("missing photo").has("qn_key"));
        // Other schemes are left out
        assertEquals(4, events.size());
    }

    @Test
    public void offlineAndFailedRequestsAreShown() throws Exception {
        String netError = context.getString(R.string.text_msg_net_error);
        setNetwork(-1);
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        backup.findViewById(R.id.btn_login_qq).performClick();
        assertEquals(netError, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        backup.findViewById(R.id.btn_login_weibo).performClick();
        assertEquals(netError, ShadowToast.getTextOfLatestToast());
        // While offline, each login button only shows the error toast and starts no auth activity.
        assertNull(shadowOf(backup).getNextStartedActivityForResult());

        // Signed in through Weibo, then offline at the backup button
        setNetwork(ConnectivityManager.TYPE_WIFI);
        signIn(backup, R.id.btn_login_weibo);
        View backupButton = backup.findViewById(R.id.btn_backup);
        waitFor(visible(backupButton));
        // After a Weibo sign-in the status line shows the success text.
        assertEquals(context.getString(R.string.user_login_success), status(backup));
        setNetwork(-1);
        ShadowToast.reset();
        backupButton.performClick();
        assertEquals(netError, ShadowToast.getTextOfLatestToast());

        // The server gone: the token request fails and the button comes back
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // With the server stopped, the next request fails; the status shows check_data_fail and
        // the button becomes visible again.
        run.server.stop();
        backupButton.performClick();
        waitFor(visible(backupButton));
        assertEquals(context.getString(R.string.check_data_fail), status(backup));

        // A sign-up that fails brings the sign-in buttons back
        UserPrefs.setUid(context, 0);
        // A new screen with uid 0 shows the sign-in buttons again. The server is still stopped, so
        // the sign-up after the auth result fails.
        backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        signIn(backup, R.id.btn_login_qq);
        waitFor(visible(backup.findViewById(R.id.layout_login)));
        assertEquals(context.getString(R.string.user_login_fail), ShadowToast.getTextOfLatestToast());
    }
}
