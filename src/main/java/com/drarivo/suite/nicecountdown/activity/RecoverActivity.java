/*
 * Restores a user's countdowns from a server backup, after a sign-in if needed. A QQ or Weibo
 * button opens AuthActivity with request code 0, and onActivityResult passes a successful result
 * to onLoginResult. That method registers with the server, stores the returned uid and shows the
 * recover button. After the user confirms, restoreData, requestUrlToken and fetchImageUrls run as
 * a chain of Retrofit callbacks, each started from the previous one's success handler and each
 * moving the status text and percentage forward. pendingItems is the state shared by the first and
 * last steps, and the activity finishes 300 ms after the chain completes.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivo.share.AuthActivity;
import com.drarivo.share.model.AuthResult;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.helper.ReminderScheduler;
import com.drarivo.suite.nicecountdown.helper.UserPrefs;
import com.drarivo.suite.nicecountdown.network.rest.RestAdapterFactory;
import com.drarivo.suite.nicecountdown.network.api.SuiteApiService;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.model.SyncRecord;
import com.drarivo.suite.nicecountdown.model.parser.EventJsonParser;
import com.drarivo.suite.nicecountdown.utils.ItemFactory;
import com.drarivo.suite.nicecountdown.utils.StringUtils;
import com.drarivo.suite.nicecountdown.bus.event.Size;
import com.garvinex.suite.utils.log.Logger;
import com.garvinex.suite.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecoverActivity extends BaseActivity {

    private TextView progressText;
    private ProgressBar progressBar;
    private TextView statusText;
    private LinearLayout loginLayout;
    private LinearLayout recoverLayout;
    private ImageButton backButton, qqLoginButton, weiboLoginButton;
    private Button recoverButton;
    /**
     * Items that came back with a qnKey but no imagePath. Filled by restoreData and read back, in
     * the same order, by fetchImageUrls.
     */
    private List<CountDown> pendingItems = new ArrayList<>();
    /**
     * Cleared by initServices when a uid above 0 is already stored. initLayout shows the login
     * panel and hides the recover panel and button only while this is still true.
     */
    private boolean showLogin = true;

    /**
     * Shows the spinner and opens AuthActivity for the chosen platform. Request code 0 is the one
     * onActivityResult checks, and the spinner stays up until that result or the sign-up reply
     * hides it.
     */
    protected void startLogin(AuthActivity.Platform platform){
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        intent.putExtra("extra_platform", platform);
        startActivityForResult(intent, 0);
    }

    /**
     * names is the comma-joined qnKey list with a trailing comma, for example "k1,k2,". A token is
     * fetched first, then passed to fetchImageUrls.
     */
    protected void requestUrlToken(final String names){
        // A new SyncRecord is built for the stored uid on each request, and its timestamp, user id
        // and signature are sent with the call.
        showProgress(getString(R.string.disposal_data_ing), "28%");
        SyncRecord item = ItemFactory.createItem(UserPrefs.getUid(getActivity()));
        RestAdapter restAdapter = RestAdapterFactory.createSiteAdapter(this);
        SuiteApiService apiService = restAdapter.create(SuiteApiService.class);
        apiService.requestUptoken(item.getTimestamp(), item.getUserId(), item.getSignature(),
                new Callback<JSONObject>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the recover button comes back, so the whole restore can be
                        // started again from restoreData.
                        showProgress(getString(R.string.disposal_data_fail), "");
                        recoverButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void success(JSONObject jsonObject, Response response) {
                        // optString does not throw when qiniu_token is missing, and whatever it
                        // returns is passed on to fetchImageUrls.
                        String upToken = jsonObject.optString("qiniu_token");
                        Logger.log("upToken received");
                        showProgress(getString(R.string.recover_complete), "60%");
                        fetchImageUrls(upToken,names);
                    }
                });
    }

    /**
     * Sets the status line and the percentage label. The failure paths pass an empty progress
     * string, which blanks the percentage.
     */
    protected void showProgress(String text, String progress){
        statusText.setText(text);
        progressText.setText(progress);
    }

    /**
     * Uses one ReminderScheduler for the whole list and calls onEventReminder once per item, in
     * list order. An empty list schedules nothing.
     */
    protected void scheduleReminders(List<CountDown> items){
        ReminderScheduler reminderScheduler = new ReminderScheduler(getActivity());
        for (int i=0; i<items.size(); i++){
            CountDown item = items.get(i);
            reminderScheduler.onEventReminder(item);
        }
    }

    /**
     * Sends the qnKey list and the token to requestPrivateUrls, then copies each returned url and
     * e value onto the matching pending item.
     */
    protected void fetchImageUrls(String upToken, String names){
        showProgress(getString(R.string.update_data_ing), "75%");
        SyncRecord item = ItemFactory.createItem(UserPrefs.getUid(getActivity()));
        RestAdapter restAdapter = RestAdapterFactory.createSiteAdapter(this);
        SuiteApiService apiService = restAdapter.create(SuiteApiService.class);
        apiService.requestPrivateUrls(item.getTimestamp(), item.getUserId(), item.getSignature(), names, upToken, new Callback<JSONObject>() {
            @Override
            public void failure(RetrofitError error) {
                Logger.log(error.getMessage());
                showProgress(getString(R.string.recover_fail), "");
                recoverButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void success(JSONObject jsonObject, Response response) {
                showProgress(getString(R.string.update_data_complete), "95%");
                // add url to the item
                for (int i=0; i<pendingItems.size(); i++){
                    // getString throws when a key is absent. That item keeps no url and the loop
                    // goes on with the next one.
                    try{
                        CountDown item = pendingItems.get(i);
                        // The value under each qnKey is read as a string and parsed again. For
                        // example, a key k1 whose value holds url and e fields sets that item's
                        // imagePath and expired before save is called.
                        String urlJson = jsonObject.getString(item.qnKey);
                        JSONObject urlUpdateResponse = new JSONObject(urlJson);
                        item.imagePath = urlUpdateResponse.getString("url");
                        item.expired = urlUpdateResponse.getInt("e");
                        item.save();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Completion does not depend on how many items got a url. A response that lacks
                // every key still reaches 100% and finishes.
                showProgress(getString(R.string.recover_complete), "100%");
                EventBus.getDefault().post(new Size(2, 0));
                Toast.makeText(getActivity(), getString(R.string.recover_complete), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                // finish runs 300 ms later through the base class handler, after the 100% state
                // and the toast have been shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recover);

        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        recoverLayout = (LinearLayout) findViewById(R.id.layout_recover);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        qqLoginButton = (ImageButton) findViewById(R.id.btn_login_qq);
        weiboLoginButton = (ImageButton) findViewById(R.id.btn_login_weibo);
        recoverButton = (Button) findViewById(R.id.btn_recover);
        progressText = (TextView)findViewById(R.id.text_progress);
        statusText = (TextView)findViewById(R.id.text_status);

        TextView titleTextView = (TextView)findViewById(R.id.txt_title);
        titleTextView.setText(getString(R.string.data_recover));

        // When a uid is already stored, the layout's own default visibilities apply instead.
        if (showLogin){
            recoverButton.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            recoverLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initServices() {
        // Any uid above 0 counts as signed in, so a returning user goes straight to the recover
        // panel without the QQ and Weibo buttons.
        if (UserPrefs.getUid(getActivity()) > 0){
            showLogin = false;
        }
    }

    /**
     * authExtras comes from AuthActivity's result and must carry extra_platform and
     * extra_result_model. The platform enum's name is sent as the sign-up platform, together with
     * the third-party user id, access token and expiry.
     */
    protected void onLoginResult(Bundle authExtras){
        showProgress(getString(R.string.user_login_ing), "");
        loginLayout.setVisibility(View.GONE);
        recoverLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        final AuthActivity.Platform platform = (AuthActivity.Platform)authExtras.getSerializable("extra_platform");
        final AuthResult authResult = (AuthResult)authExtras.getSerializable("extra_result_model");
        RestAdapter restAdapter = RestAdapterFactory.createSiteAdapter(this);
        SuiteApiService apiService = restAdapter.create(SuiteApiService.class);
        apiService.signUp(platform.name(),
                authResult.userId,
                authResult.accessToken,
                authResult.expiresIn,
                new Callback<JSONObject>() {
            @Override
            public void failure(RetrofitError error) {
                Logger.log(error.getMessage());
                // The spinner is hidden at once, but the login panel returns only 500 ms later, so
                // the failure message stays visible in the meantime.
                progressBar.setVisibility(View.INVISIBLE);
                showProgress(getString(R.string.user_login_fail), "");
                Toast.makeText(getActivity(), getString(R.string.user_login_fail), Toast.LENGTH_SHORT)
                        .show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginLayout.setVisibility(View.VISIBLE);
                        recoverLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void success(JSONObject jsonObject, Response response) {
                try {
                    // optInt returns 0 when uid is absent, and that 0 is then stored as the uid.
                    int uid = jsonObject.optInt("uid");
                    UserPrefs.setUid(getActivity(), uid);
                } catch (Exception e){
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.INVISIBLE);
                // The recover button appears after any successful sign-up reply, whatever uid was
                // stored.
                recoverButton.setVisibility(View.VISIBLE);
                recoverButton.setVisibility(View.VISIBLE);
                showProgress(getString(R.string.user_login_success), "");
            }
        });
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login buttons check connectivity before opening AuthActivity, so no spinner
                // is shown while offline.
                if (NetworkUtils.isConnected(getActivity())){
                    startLogin(AuthActivity.Platform.QQ);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.text_msg_net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        weiboLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(getActivity())){
                    startLogin(AuthActivity.Platform.Weibo);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.text_msg_net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearData();
            }
        });
    }

    protected void confirmClearData(){
        // Connectivity is checked before the dialog opens, not again when OK is tapped. Cancelling
        // leaves every view as it was.
        if (NetworkUtils.isConnected(getActivity())){
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.alert_dialog_style);
            dialog.setTitle(getActivity().getString(R.string.warn_title));
            dialog.setMessage(getString(R.string.text_msg_clear_data));
            dialog.setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    // The recover button is hidden for the duration of the run so the chain cannot
                    // be started twice. Each failure handler shows it again.
                    recoverButton.setVisibility(View.GONE);
                    restoreData();
                }
            });
            dialog.create().show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.text_msg_net_error), Toast.LENGTH_SHORT).show();
        }
    }

    protected void restoreData(){
        showProgress(getString(R.string.start_recover_ing), "5%");

        // The salted item and the Day adapter are used here, while the URL calls use createItem
        // and the site adapter.
        SyncRecord item = ItemFactory.createItemWithSalt(UserPrefs.getUid(getActivity()));

        RestAdapter restAdapter = RestAdapterFactory.createDayAdapter(this);
        SuiteApiService apiService = restAdapter.create(SuiteApiService.class);

        apiService.downloadUserSync(item.getTimestamp(), item.getUserId(), item.getSignature(), new Callback<JSONObject>() {
            @Override
            public void failure(RetrofitError error) {
                Logger.log(error.getMessage());
                showProgress(getString(R.string.recover_fail), "");
                recoverButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void success(JSONObject jsonObject, Response response) {
                // backuped must be exactly 1. A missing field counts as 0 and leads to the no-data
                // message.
                if (jsonObject.optInt("backuped", 0) == 1){
                    // Local events are deleted before the download is parsed, so from this point
                    // the previous data is gone even if a later step fails.
                    EventDefaults.deleteAllEvents();
                    List<CountDown> items = EventJsonParser.parseEvents(getActivity(), jsonObject);
                    // Reminders are set from the parsed items before any image url is fetched, so
                    // they do not depend on the url steps succeeding.
                    scheduleReminders(items);
                    StringBuilder names = new StringBuilder();
                    // Only this restore's items wait for their URL, not those of a failed earlier one
                    pendingItems.clear();
                    for (int i=0; i<items.size(); i++){
                        CountDown item = items.get(i);
                        // An item is queued only when it has a qnKey and no imagePath. For
                        // example, two image-less items with keys k1 and k2 plus a third item that
                        // has a path give names "k1,k2," and two pendingItems.
                        if (StringUtils.isBlank(item.imagePath) && !StringUtils.isBlank(item.qnKey)){
                            names.append(item.qnKey).append(",");
                            pendingItems.add(item);
                        }
                    }
                    // With nothing to fetch, this finishes the same way fetchImageUrls does on
                    // success.
                    if (pendingItems.size() > 0){
                        requestUrlToken(names.toString());
                    } else {
                        showProgress(getString(R.string.recover_complete), "100%");
                        EventBus.getDefault().post(new Size(2, 0));
                        Toast.makeText(getActivity(), getString(R.string.recover_complete), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.INVISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);
                    }
                } else {
                    // The recover button stays hidden in this branch.
                    showProgress(getString(R.string.recover_no_data), "");
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, the one used by startLogin, is handled. A result code of -10000 and
        // RESULT_CANCELED both only hide the spinner.
        if (requestCode == 0) {
            switch (resultCode){
                case RESULT_OK:
                    onLoginResult(data.getExtras());
                    break;
                case -10000:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case RESULT_CANCELED:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
