/*
 * Exercises cloud restore in RecoverActivity against the AppRun rule's local server. backUp first
 * plays a client's side over plain HTTP (sign-up, upload token, multipart photo upload, event
 * sync), so that an account with a backup exists. signIn drives the sign-in activity and feeds its
 * result back, and restore taps the button and confirms the dialog. Assertions read the
 * ActiveAndroid CountDown table, scheduled alarms, toasts and the status text, and use waitFor
 * with Callable conditions because restore work finishes off the main thread. Tests rely on a
 * fresh start holding four default events, which a successful restore replaces and a failed one
 * leaves alone.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.AppRun.setNetwork;
import static com.drarivo.suite.nicecountdown.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.drarivo.share.AuthActivity;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.UserPrefs;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Cloud restore from the settings screen, against the back-end stand-in holding a backup
 * of the account the QQ stand-in signs in with.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverActivityTest {

    /**
     * Storage key of the uploaded photo; the same string is the photo event's qn_key and the tail
     * of the URL checked after restore.
     */
    private static final String KEY = "2025/1/1/photo_1x1.jpg";
    /**
     * Compared byte for byte with what the restored photo URL serves.
     */
    private static final byte[] PHOTO = "photo bytes".getBytes();

    @Rule
    public AppRun run = new AppRun();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * POSTs body to path on the run's server with the given content type and returns the response
     * read as UTF-8; getInputStream throws IOException on an HTTP error status, so a failed step
     * fails the test.
     */
    private String request(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private String post(String path, String form) throws Exception {
        return request(path, "application/x-www-form-urlencoded", form.getBytes("UTF-8"));
    }

    /**
     * Builds one event as JSON by plain concatenation with no escaping, so titles and paths must
     * hold no quotes. count_id is title.hashCode(), so two events with the same title get the same
     * id. notify_time equals normal_date, image_path and qn_key are left out when null, and an
     * empty imagePath is written as an empty string.
     */
    private static String event(String title, String date, String imagePath, String qnKey) {
        return "{\"count_id\":" + title.hashCode() + ",\"title\":\"" + title + "\",\"normal_date\":\"" + date
                + "\",\"notify_time\":\"" + date + "\",\"color\":\"#E610BDDC\",\"sort\":1"
                + (imagePath == null ? "" : ",\"image_path\":\"" + imagePath + "\"")
                + (qnKey == null ? "" : ",\"qn_key\":\"" + qnKey + "\"") + "}";
    }

    // Signs the account up, stores the photo under KEY and backs the events up, as a backup would
    private void backUp(String snsType, String snsId, String... events) throws Exception {
        // Sign-up returns the uid that both the token request and the sync need, so these steps
        // must run in this order.
        int uid = new JSONObject(post("/api/user/signup/", "sns_type=" + snsType + "&sns_id=" + snsId)).getInt("uid");
        String token = new JSONObject(post("/common/qiniu/uptoken/", "user_id=" + uid)).getString("qiniu_token");
        // Hand-written multipart body with the boundary "boundary": token, key, then the file
        // part. ISO-8859-1 maps each char to one byte, so the photo bytes pass through the String
        // round trip unchanged before the body is posted to the server root.
        String b = "--boundary\r\nContent-Disposition: form-data; name=";
        String form = b + "\"token\"\r\n\r\n" + token + "\r\n" + b + "\"key\"\r\n\r\n" + KEY + "\r\n"
                + b + "\"file\"; filename=\"photo.jpg\"\r\n\r\n" + new String(PHOTO, "ISO-8859-1") + "\r\n--boundary--\r\n";
        request("/", "multipart/form-data; boundary=boundary", form.getBytes("ISO-8859-1"));
        // The sync payload holds the events array plus user_id and platform, and is URL-encoded
        // into data_json.
        String data = "{\"events\":[" + String.join(",", events) + "],\"user_id\":" + uid + ",\"platform\":\"Android\"}";
        post("/api/v1/user/sync/", "user_id=" + uid + "&data_json=" + URLEncoder.encode(data, "UTF-8"));
    }

    // Signs in through the stand-in SDK that the button starts, and hands its answer back
    private static void signIn(RecoverActivity recover, int button) throws Exception {
        // The button starts the sign-in activity for a result. The test builds that activity from
        // the captured intent, lets it finish on the main looper, and hands its result code and
        // intent back to recover, because Robolectric does not route results between activities by
        // itself.
        recover.findViewById(button).performClick();
        ShadowActivity.IntentForResult auth = shadowOf(recover).getNextStartedActivityForResult();
        AuthActivity authActivity = Robolectric.buildActivity(AuthActivity.class, auth.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(recover).receiveResult(auth.intent, shadowOf(authActivity).getResultCode(), shadowOf(authActivity).getResultIntent());
        // Sign-in counts as done once the restore button shows.
        waitFor(visible(recover.findViewById(R.id.btn_recover)));
    }

    // Taps the restore button and confirms the dialog
    private static void restore(RecoverActivity recover) {
        // The confirm dialog is taken as the latest dialog shown, so no other dialog may open
        // between the tap and the confirm.
        recover.findViewById(R.id.btn_recover).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Callable<Boolean> visible(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Compares the status text with a string resource exactly, so a longer or different message
     * does not match.
     */
    private Callable<Boolean> status(final RecoverActivity recover, final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) recover.findViewById(R.id.text_status)).getText().toString().equals(context.getString(text));
            }
        };
    }

    /**
     * Keyed by title, so events that share a title collapse to one entry; the key-set assertions
     * count on titles being unique.
     */
    private static Map<String, CountDown> stored() {
        Map<String, CountDown> events = new HashMap<String, CountDown>();
        for (CountDown event : new Select().from(CountDown.class).<CountDown>execute()) events.put(event.title, event);
        return events;
    }

    /**
     * Skips adapter items that are not CountDownItem, so other kinds of row are not counted.
     */
    private static Set<String> titles(ListAdapter adapter) {
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CountDownItem) titles.add(((CountDownItem) adapter.getItem(i)).countDown.title);
        }
        return titles;
    }

    @Test
    public void restoreFromSettingsReplacesTheEventsAndFetchesPhotoUrls() throws Exception {
        // Three kinds of image: a stored photo with an empty image_path and a qn_key, a web URL,
        // and an app asset. The sns_id constant ties the backup to the account the later sign-in
        // reaches, which the assertions below need.
        backUp("QQ", com.tencent.tauth.c_2.TEST_OPENID,
                event("photo", "2099-05-01", "", KEY),
                event("web", "2099-06-01", "http://cdn.example/images/web.jpg", null),
                event("asset", "2099-07-01", "assets://pictures/love_8.jpg", null));

        // The main screen stays alive through the test, so its list can be checked after the
        // restore.
        ActivityController<ZUIDaysActivity> mainScreen = Robolectric.buildActivity(ZUIDaysActivity.class).setup();
        ZUIDaysActivity main = mainScreen.get();
        main.findViewById(R.id.btn_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.view_action_items_container);
        // Finds the restore row by its title text rather than by its position.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.txt_title);
            if (title.getText().toString().equals(context.getString(R.string.data_recover))) rows.getChildAt(i).performClick();
        }
        // Each screen is built from the intent the previous screen started, so extras pass along
        // as they would in the app.
        final RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        signIn(recover, R.id.btn_login_qq);
        restore(recover);
        // isFinishing turns true when the restore closes the screen after it succeeds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recover.isFinishing();
            }
        });
        assertEquals(context.getString(R.string.recover_complete), ShadowToast.getTextOfLatestToast());

        // The stored events replace the four of the first start
        Map<String, CountDown> events = stored();
        assertEquals(new HashSet<String>(Arrays.asList("photo", "web", "asset")), events.keySet());
        assertEquals("http://cdn.example/images/web.jpg", events.get("web").imagePath);
        assertEquals("assets://pictures/love_8.jpg", events.get("asset").imagePath);
        // The photo's URL came through private_urls and serves the stored file
        CountDown photo = events.get("photo");
        // The photo's image_path was empty in the backup; it now holds a server URL ending in KEY,
        // with an expiry in seconds later than now (expired is compared against
        // currentTimeMillis()/1000).
        assertEquals(run.server.getBaseUrl() + "/files/" + KEY, photo.imagePath);
        assertTrue(photo.expired > System.currentTimeMillis() / 1000);
        try (InputStream in = new URL(photo.imagePath).openStream()) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }

        // A reminder one day before each event, at 00:00 GMT
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing in GMT makes midnight GMT of the day before each event match the trigger times
        // exactly: 2099-05-01 gives 2099-04-30, 2099-06-01 gives 2099-05-31, and so on.
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<Long> alarms = new ArrayList<Long>();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) alarms.add(alarm.getTriggerAtMs());
        for (String date : new String[]{"2099-04-30", "2099-05-31", "2099-06-30"}) {
            assertTrue(date, alarms.contains(gmt.parse(date).getTime()));
        }

        // The main list shows them
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The still-open main screen's list now holds the restored titles without being reopened.
        assertEquals(events.keySet(), titles(list.getAdapter()));
        // off the event bus
        mainScreen.pause().stop().destroy();
    }

    @Test
    public void anAccountWithNoBackupOrNoPhotos() throws Exception {
        // Fresh state: no backup exists yet for the account that btn_login_weibo signs in.
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        signIn(recover, R.id.btn_login_weibo);
        restore(recover);
        // The no-data status while the four default events remain: nothing is deleted when the
        // account has no backup.
        waitFor(status(recover, R.string.recover_no_data));
        assertEquals(4, stored().size());

        // A backup with no photo to fetch ends without the URL request
        backUp("Weibo", com.sina.weibo.sdk.a.a.a_2.TEST_UID, event("web", "2099-06-01", "http://cdn.example/images/web.jpg", null));
        // The new screen opens already signed in, because the uid from the first sign-in persists,
        // so the login layout is gone and restore can start directly.
        recover = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        assertEquals(View.GONE, recover.findViewById(R.id.layout_login).getVisibility());
        restore(recover);
        waitFor(status(recover, R.string.recover_complete));
        // Exactly one event is left, the restored web one.
        assertEquals(Arrays.asList("web"), new ArrayList<String>(stored().keySet()));
    }

    @Test
    public void offlineAndFailedRequestsAreShown() throws Exception {
        String netError = context.getString(R.string.text_msg_net_error);
        // With setNetwork(-1), the assertions below expect each sign-in button to toast the net
        // error and start nothing.
        setNetwork(-1);
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        recover.findViewById(R.id.btn_login_qq).performClick();
        assertEquals(netError, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        recover.findViewById(R.id.btn_login_weibo).performClick();
        assertEquals(netError, ShadowToast.getTextOfLatestToast());
        // No sign-in activity was started by either button.
        assertEquals(null, shadowOf(recover).getNextStartedActivityForResult());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        signIn(recover, R.id.btn_login_qq);
        // With the network dropped after sign-in, tapping restore toasts before any confirm
        // dialog.
        setNetwork(-1);
        ShadowToast.reset();
        recover.findViewById(R.id.btn_recover).performClick();
        assertEquals(netError, ShadowToast.getTextOfLatestToast());

        // The server gone: the download fails, the button comes back, nothing is deleted
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // With the server stopped the restore download fails; the status, the visible restore
        // button and the four events show that nothing was removed.
        run.server.stop();
        restore(recover);
        waitFor(status(recover, R.string.recover_fail));
        assertEquals(View.VISIBLE, recover.findViewById(R.id.btn_recover).getVisibility());
        assertEquals(4, stored().size());

        // A sign-up that fails brings the sign-in buttons back
        UserPrefs.setUid(context, 0);
        // With the uid reset to 0 the new screen asks for sign-in again, and with the server still
        // stopped the sign-up after authorisation fails.
        recover = Robolectric.buildActivity(RecoverActivity.class).setup().get();
        recover.findViewById(R.id.btn_login_qq).performClick();
        // The same steps as signIn, written out here because signIn waits for the restore button,
        // which a failed sign-up never shows.
        ShadowActivity.IntentForResult auth = shadowOf(recover).getNextStartedActivityForResult();
        AuthActivity authActivity = Robolectric.buildActivity(AuthActivity.class, auth.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(recover).receiveResult(auth.intent, shadowOf(authActivity).getResultCode(), shadowOf(authActivity).getResultIntent());
        // The login layout coming back visible marks the end of the failed sign-up.
        waitFor(visible(recover.findViewById(R.id.layout_login)));
        assertEquals(context.getString(R.string.user_login_fail), ShadowToast.getTextOfLatestToast());
    }
}
