/*
 * Declares the Retrofit endpoints for sign-up, promotions, photos, holidays, qiniu private URLs
 * and upload tokens, and uploading and downloading user sync data. Methods marked FormUrlEncoded
 * send each @Field in a POST body, and GET methods append each @Query to the URL. The qiniu and
 * sync calls all carry timestamp, user_id and signature fields.
 */
package com.drarivo.suite.nicecountdown.network.api;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Each method returns void at once, and Retrofit later hands the Callback either the JSONObject
 * made by the adapter's converter or the error. RestAdapterFactory sets JsonObjectConverter for
 * this purpose.
 */
public interface SuiteApiService {
    /**
     * sign up with an sns account
     */
    @FormUrlEncoded
    @POST("/api/user/signup/")
    void signUp(@Field("sns_type") String sns_type,
                @Field("sns_id") String sns_id,
                @Field("access_token") String access_token,
                @Field("expires_in") String expires_in,
                Callback<JSONObject> cb);

    /**
     * get promotion
     */
    @GET("/promotion/v2/")
    void getPromotion(@Query("position") String position,
                      @Query("channel") String channel,
                      Callback<JSONObject> cb);


    /**
     * Pages through photos with both values in the query string, e.g. page 2 with size 20 sends
     * page=2&page_size=20.
     */
    @GET("/api/v1/photos")
    void getPhotos(@Query("page") int page,
                   @Query("page_size") int page_size,
                   Callback<JSONObject> cb);
    /**
     * get holidays
     */
    @GET("/api/v1/notes/holidays/")
    void getHolidays(Callback<JSONObject> cb);
    /**
     * request private urls for the given keys
     */
    @FormUrlEncoded
    @POST("/common/qiniu/private_urls/")
    void requestPrivateUrls(@Field("timestamp") long timestamp,
                            @Field("user_id") int user_id,
                            @Field("signature") String signature,
                            @Field("keys") String keys,
                            @Field("token") String token,
                            Callback<JSONObject> cb);

    /**
     * get user's qiniu upload token
     */
    @FormUrlEncoded
    @POST("/common/qiniu/uptoken/")
    void requestUptoken(@Field("timestamp") long timestamp,
                        @Field("user_id") int user_id,
                        @Field("signature") String signature,
                        Callback<JSONObject> cb);

    /**
     * upload user's sync data
     */
    @FormUrlEncoded
    @POST("/api/v1/user/sync/")
    void syncUserData(@Field("timestamp") long timestamp,
                      @Field("user_id") int user_id,
                      @Field("signature") String signature,
                      @Field("data_json") String data_json,
                      Callback<JSONObject> cb);

    /**
     * download user's sync data
     */
    @FormUrlEncoded
    @POST("/api/v1/user/sync/download/")
    void downloadUserSync(@Field("timestamp") long timestamp,
                          @Field("user_id") int user_id,
                          @Field("signature") String signature,
                          Callback<JSONObject> cb);
}
