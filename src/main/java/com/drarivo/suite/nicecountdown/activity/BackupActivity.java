/*
 * Backs up the user's countdown events to a server. If no uid is stored, the user first signs in
 * through a QQ or Weibo auth screen, and the result is registered with the site API. The backup
 * itself runs as a callback chain. confirmBackup leads to startBackup, which gets an upload token.
 * uploadPhotos then sends local photos one at a time through uploadItem and UploadListener. After
 * that, submitBackupData posts every event as JSON and closes the screen. The three item lists are
 * filled once by initServices and are changed in place by the upload chain before they are
 * serialized.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.app.Activity;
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

import com.garvinex.suite.utils.log.Logger;
import com.garvinex.suite.utils.net.NetworkUtils;
import com.drarivo.share.AuthActivity;
import com.drarivo.share.model.AuthResult;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.BackupJson;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.helper.UserPrefs;
import com.drarivo.suite.nicecountdown.network.rest.RestAdapterFactory;
import com.drarivo.suite.nicecountdown.network.api.SuiteApiService;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.model.SyncRecord;
import com.drarivo.suite.nicecountdown.utils.ImageUploader;
import com.drarivo.suite.nicecountdown.utils.ItemFactory;
import com.drarivo.suite.nicecountdown.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;

public class BackupActivity extends BaseActivity {
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton qqButton;
    private ImageButton weiboButton;
    private Button backupButton;
    private LinearLayout backupLayout;
    private LinearLayout loginLayout;
    private TextView progressText;
    private TextView statusText;
    private TextView titleText;

    private List<CountDown> photoItems = new ArrayList<>();
    /**
     * Events with a bundled default picture; initServices replaces the asset path with its mapped
     * URL when the map has one.
     */
    private List<CountDown> assetItems = new ArrayList<>();
    /**
     * Events whose picture is already an http URL; they are sent as they are.
     */
    private List<CountDown> urlItems = new ArrayList<>();

    /**
     * Cleared by initServices when a positive uid is stored. While it is set, initLayout shows the
     * login buttons, and onActivityResult acts on a successful auth result.
     */
    private boolean needLogin = true;

    /**
     * Uploads photoItems[index] and reports the outcome to listener. The listener calls back into
     * this method for the next step, so the whole upload is a chain of callbacks rather than a
     * loop. retry decides whether a failure counts toward the item's uploadNum. An empty list
     * completes at once, so submission still happens.
     */
    private void uploadItem(final String token, final int index, final boolean retry, final UploadListener listener) {
        if (photoItems.size() > 0) {
            // index stays within the list: callers start at 0 and only advance after checking
            // index < size - 1.
            final CountDown item = photoItems.get(index);
            ImageUploader.UploadCallback callback = new ImageUploader.UploadCallback() {
                @Override
                public void onSuccess(String qnKey) {
                    // The item now carries its key and a blank path, so the submitted JSON refers
                    // to the uploaded copy and a later backup takes the shortcut below instead of
                    // uploading again.
                    item.qnKey = qnKey;
                    item.imagePath = "";
                    item.uploadNum = 0;

                    if (listener != null) {
                        // With three photos, indexes 0 and 1 lead to onNextItem and index 2 leads
                        // to onComplete.
                        if (index < photoItems.size() - 1) {
                            listener.onNextItem(qnKey, index + 1);
                        } else {
                            listener.onComplete();
                        }
                    }
                }

                @Override
                public void onProgress(int percent) {
                    if (listener != null) {
                        listener.onProgress(index, percent);
                    }
                }

                @Override
                public void onError(int statusCode, String message) {
                    // retry the same item up to three times, otherwise move on to the next one
                    if (retry) {
                        // An item that always fails is tried five times. The first four attempts
                        // run with retry set and raise uploadNum to 1 to 4. After the fourth, the
                        // item is tried once more with retry cleared. Only that last failure moves
                        // on, and the count starts again for a later backup.
                        item.uploadNum++;
                        if (item.uploadNum > 3) {
                            item.uploadNum = 0;
                            if (listener != null) {
                                listener.onError(statusCode, message, index, false);
                            }
                        } else if (listener != null) {
                            listener.onError(statusCode, message, index, true);
                        }
                    } else if (listener != null) {
                        // The final attempt failed. The item keeps its local path and its previous
                        // key, and the chain moves on to the next item with retry set, or finishes
                        // if this was the last one. The item is still included in the backup.
                        if (index < photoItems.size() - 1) {
                            listener.onError(statusCode, message, index + 1, true);
                        } else {
                            listener.onComplete();
                        }
                    }
                }
            };
            // An item uploaded by an earlier backup already carries its key and is not sent again
            if (StringUtils.isBlank(item.imagePath)) {
                // The callback runs synchronously here, so the chain continues on the same call
                // stack without waiting for any network work.
                callback.onSuccess(item.qnKey);
            } else {
                ImageUploader.getInstance().upload(item.imagePath, token, callback);
            }
        } else {
            // No local photos: go straight to completion so the event data is still submitted.
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * When needLogin is false, the backup layout and button keep the visibility set in the layout
     * resource.
     */
    @Override protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_backup);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        titleText = (TextView) findViewById(R.id.txt_title);
        backupLayout = (LinearLayout) findViewById(R.id.layout_backup);
        loginLayout = (LinearLayout) findViewById(R.id.layout_login);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        qqButton = (ImageButton) findViewById(R.id.btn_login_qq);
        weiboButton = (ImageButton) findViewById(R.id.btn_login_weibo);
        backupButton = (Button) findViewById(R.id.btn_backup);
        progressText = (TextView) findViewById(R.id.text_progress);
        statusText = (TextView) findViewById(R.id.text_status);

        titleText.setText(getString(R.string.data_backup));
        if (needLogin) {
            backupButton.setVisibility(View.GONE);
            backupLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 0 is the one onActivityResult checks. The platform goes in as a serializable
     * extra, and handleAuthResult reads it back from the result extras under the same key.
     */
    protected void startAuth(AuthActivity.Platform platform) {
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        intent.putExtra("extra_platform", platform);
        startActivityForResult(intent, 0);
    }

    protected void showProgress(String status, String progress) {
        statusText.setText(status);
        progressText.setText(progress);
    }

    /**
     * Every listener callback routes back into uploadItem with the same token. submitBackupData
     * runs only from onComplete, so event data is posted only after the photo chain ends.
     */
    protected void uploadPhotos(final String token, final boolean retry) {
        showProgress(getString(R.string.start_upload_photo), "2%");

        uploadItem(token, 0, retry, new UploadListener() {
            @Override
            public void onComplete() {
                showProgress(getString(R.string.upload_photo_complete), "100%");
                submitBackupData();
            }

            @Override
            public void onProgress(int index, int percent) {
                showProgress(getString(R.string.upload_photo_ing) + "(" + (index + 1) + "/" + photoItems.size() + ")", percent + "%");
            }

            @Override
            public void onError(int code, String msg, int index, boolean isContinue) {
                // index and isContinue come from uploadItem's decision. They mean one of three
                // things: the same index with true retries, the same index with false makes a last
                // attempt, or the next index with true moves on.
                uploadItem(token, index, isContinue, this);
            }

            @Override
            public void onNextItem(String qnKey, int nextIndex) {
                // The next item starts with retry set, so its failures count toward its own
                // uploadNum.
                uploadItem(token, nextIndex, true, this);
            }
        });
    }

    /**
     * Sorts all events into the three lists by image path prefix. A path with any other prefix
     * lands in no list and is therefore left out of the backup.
     */
    @Override protected void initServices() {
        // A stored uid above 0 means the user signed in on an earlier run.
        if (UserPrefs.getUid(getActivity()) > 0) {
            needLogin = false;
        }

        List<CountDown> items = EventDefaults.loadAllEvents();
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).imagePath.startsWith("http://")) {
                urlItems.add(items.get(i));
            } else if (items.get(i).imagePath.startsWith("assets://")) {
                CountDown item = items.get(i);
                // An asset picture the map has no URL for keeps its asset path
                String imageUrl = EventDefaults.getDefaultImageUrl(item.imagePath);
                item.imagePath = imageUrl != null ? imageUrl : item.imagePath;
                assetItems.add(item);
            } else if (items.get(i).imagePath.startsWith("file://")) {
                CountDown item = items.get(i);
                item.imagePath = item.imagePath.substring(7);
                photoItems.add(item);
            }
        }
    }

    /**
     * Registers the third-party login with the site using the platform name, user id, access token
     * and expiry from the auth screen. On success it stores the returned uid and shows the backup
     * button; on failure it returns to the login buttons. extras must hold both "extra_platform"
     * and "extra_result_model".
     */
    protected void handleAuthResult(Bundle extras) {
        showProgress(getString(R.string.user_login_ing), "");
        loginLayout.setVisibility(View.GONE);
        backupLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);

        final AuthActivity.Platform platform = (AuthActivity.Platform) extras.getSerializable("extra_platform");
        final AuthResult result = (AuthResult) extras.getSerializable("extra_result_model");
        // platform.name() sends the enum constant name, for example "QQ" or "Weibo".
        RestAdapterFactory.createSiteAdapter(this).create(SuiteApiService.class).signUp(platform.name(), result.userId, result.accessToken, result.expiresIn, new Callback<JSONObject>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.debug(retrofitError.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                showProgress(getString(R.string.user_login_fail), "");
                Toast.makeText(getActivity(), getString(R.string.user_login_fail), Toast.LENGTH_SHORT).show();
                // The login layout comes back 500 ms after the failure message and toast are
                // shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginLayout.setVisibility(View.VISIBLE);
                        backupLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }

            @Override
            public void success(JSONObject jsonObject, retrofit.client.Response response) {
                try {
                    // optInt gives 0 when "uid" is missing, and initServices treats a stored 0 as
                    // not signed in on the next start.
                    UserPrefs.setUid(getActivity(), jsonObject.optInt("uid"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                progressBar.setVisibility(View.INVISIBLE);
                backupButton.setVisibility(View.VISIBLE);
                showProgress(getString(R.string.user_login_success), "");
            }
        });
    }

    /**
     * Both login buttons check for a network first, so the auth screen opens only when one is
     * available.
     */
    @Override protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    startAuth(AuthActivity.Platform.QQ);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.text_msg_net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    startAuth(AuthActivity.Platform.Weibo);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.text_msg_net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBackup();
            }
        });
    }

    /**
     * On a mobile connection the user must confirm before backing up; Cancel does nothing. Both
     * paths hide the backup button before starting, so it can't start a second run. The failure
     * handlers in startBackup and submitBackupData show it again.
     */
    protected void confirmBackup() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (NetworkUtils.isMobileNetwork(getActivity())) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.alert_dialog_style)
                        .setTitle(getActivity().getString(R.string.warn_title))
                        .setMessage(getString(R.string.text_msg_net_mobile))
                        .setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                backupButton.setVisibility(View.GONE);
                                progressText.setVisibility(View.VISIBLE);
                                statusText.setVisibility(View.VISIBLE);
                                startBackup();
                            }
                        }).create();
                dialog.show();
            } else {
                backupButton.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                startBackup();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.text_msg_net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a signed request from the stored uid and asks the site for an upload token. The
     * token's "qiniu_token" value is then handed to uploadPhotos with retry set for the first
     * item.
     */
    protected void startBackup() {
        showProgress(getString(R.string.start_backup_ing), "1%");
        progressBar.setVisibility(View.VISIBLE);

        final SyncRecord item = ItemFactory.createItem(UserPrefs.getUid(getActivity()));
        SuiteApiService service = RestAdapterFactory.createSiteAdapter(this).create(SuiteApiService.class);

        showProgress(getString(R.string.check_data_ing), "3%");
        service.requestUptoken(item.getTimestamp(), item.getUserId(), item.getSignature(), new Callback<JSONObject>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                showProgress(getString(R.string.check_data_fail), "");
                backupButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void success(JSONObject jsonObject, retrofit.client.Response response) {
                String token = jsonObject.optString("qiniu_token");
                showProgress(getString(R.string.check_data_complete), "100%");
                uploadPhotos(token, true);
            }
        });
    }

    /**
     * Merges the lists with photos first, then assets, then URLs, and posts them as JSON. The
     * signed record here comes from createItemWithSalt and goes through createDayAdapter, unlike
     * the token request. On success the screen closes after 300 ms.
     */
    protected void submitBackupData() {
        showProgress(getString(R.string.disposal_data_ing), "5%");
        final SyncRecord item = ItemFactory.createItemWithSalt(UserPrefs.getUid(getActivity()));

        List<CountDown> items = new ArrayList<>();
        items.addAll(photoItems);
        items.addAll(assetItems);
        items.addAll(urlItems);
        String dataJson = BackupJson.toBackupJson(items, item.getUserId());
        Logger.debug("dataJson:" + dataJson);

        SuiteApiService service = RestAdapterFactory.createDayAdapter(this).create(SuiteApiService.class);
        service.syncUserData(item.getTimestamp(), item.getUserId(), item.getSignature(), dataJson, new Callback<JSONObject>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                showProgress(getString(R.string.disposal_data_fail), "");
                backupButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void success(JSONObject jsonObject, retrofit.client.Response response) {
                showProgress(getString(R.string.backup_complete), "100%");
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), getString(R.string.backup_complete), Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });
    }

    /**
     * Only request code 0 from startAuth is handled. Result code -10000 and a cancel just hide the
     * progress bar, while any other code leaves it showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // A successful result is ignored once a uid is known, so a returning auth
                    // screen can't register twice.
                    if (needLogin)
                        handleAuthResult(data.getExtras());
                    break;
                case -10000:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case Activity.RESULT_CANCELED:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Contract between uploadItem and uploadPhotos: onNextItem and onError tell the caller which
     * index to try next and whether a failure still counts as a retry.
     */
    public interface UploadListener {
        void onComplete();

        void onProgress(int index, int percent);

        void onError(int code, String msg, int index, boolean isContinue);

        void onNextItem(String qnKey, int nextIndex);
    }
}
