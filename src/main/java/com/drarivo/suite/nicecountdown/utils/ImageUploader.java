/*
 * Uploads a local picture with a token and passes the outcome to an UploadCallback. upload rejects
 * a null token straight away. Otherwise it builds a storage key from the current time, a hash and
 * the image's pixel size, then hands path, key, token and callback objects to the uploader's a
 * method. Those objects turn the replies into onSuccess with the key from the JSON reply, onError
 * with a code and message, or onProgress as a percentage. They also report the cancelled flag when
 * asked.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.graphics.BitmapFactory;

import com.garvinex.suite.utils.hash.HashUtils;
import com.garvinex.suite.utils.log.Logger;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {

    private com.c.a.b.h uploader;

    /**
     * Created lazily by getInstance, so all callers share one uploader and one cancelled flag.
     */
    private static ImageUploader instance;

    public interface UploadCallback {
        void onSuccess(String url);

        void onProgress(int progress);

        void onError(int errcode, String message);
    }

    public static ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    private ImageUploader() {
        uploader = new com.c.a.b.h();
    }

    /**
     * Returned by the cancel-check object attached to each upload; volatile so a value written on
     * one thread is read fresh on another.
     */
    private volatile boolean cancelled = false;

    /**
     * The key has the form year/month/day/hash_WIDTHxHEIGHT.jpg, with month and day unpadded, and
     * the hash taken over the epoch seconds followed by the path. For example, a 640x480 picture
     * ends in _640x480.jpg. The same path uploaded in a later second gets a different hash.
     */
    private String buildKey(String picturePath) {
        int sinceAt = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        String hash = HashUtils.hash(sinceAt + picturePath);
        int[] sizes = getImageSize(picturePath);
        Calendar calendar = Calendar.getInstance();
        String folder = calendar.get(Calendar.YEAR) + "/" +
                (calendar.get(Calendar.MONTH) + 1) + "/" +
                calendar.get(Calendar.DAY_OF_MONTH) + "/";
        return folder + hash + "_" +
                sizes[0] + "x" + sizes[1] + ".jpg";
    }

    public void upload(final String picturePath, final String token,
                       final UploadCallback callback) {
        // A null token ends the call with error -1 before the key is built or the file is read;
        // with no callback, nothing is reported.
        if (token == null) {
            if (callback != null) {
                callback.onError(-1, "token is null");
            }
            return;
        }
        String key = buildKey(picturePath);
        uploader.a(picturePath, key, token, new com.c.a.b.f() {
                    @Override
                    public void a(String key, com.c.a.a.g resp, JSONObject response) {
                        Logger.debug("debug:info = " + resp
                                + ",response = " + response);
                        // Any status other than 200 is passed to onError with the fields a and d
                        // of resp; no resp at all is error -1.
                        if (resp == null || resp.a != 200) {
                            if (callback != null) {
                                callback.onError(resp == null ? -1 : resp.a, resp == null ? "no response" : resp.d);
                            }
                        } else {
                            try {
                                if (callback != null) {
                                    // Only the reply's key field is passed on; if it is missing,
                                    // the JSONException is printed and no callback method runs.
                                    callback.onSuccess(response.getString("key"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.c.a.b.i(null, null, false,
                        new com.c.a.b.g() {
                            @Override
                            public void a(String key, double percent) {
                                if (callback != null) {
                                    // The value is multiplied by 100 and truncated, so 0.375
                                    // becomes 37.
                                    callback.onProgress((int) (100 * percent));
                                }
                            }
                        },
                        new com.c.a.b.e() {
                            @Override
                            public boolean a() {
                                return cancelled;
                            }
                        }));
    }

    public int[] getImageSize(String picturePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; outWidth and outHeight
        // come back as -1 if the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }


}
