package com.garvinex.common.recommendation.restful;

import com.garvinex.common.requestcache.CachedCallback;

import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The recommendation service.
 */
public interface RestfulRequest {

    // One page of recommended apps for a tab and channel
    @GET("/api/v1/apps/")
    void queryRecommendedApps(@Query("tab") String tab,
                              @Query("channel") String channel,
                              @Query("page") int page,
                              @Query("page_size") int pageSize,
                              CachedCallback<JSONObject> cb);
}
