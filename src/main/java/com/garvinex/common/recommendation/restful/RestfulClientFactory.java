/*
 * Builds a new RestAdapter on each call, with the endpoint taken from UrlResolver.serviceUrl for
 * the service's base address and bodies converted by JsonObjectConverter.
 */
package com.garvinex.common.recommendation.restful;

import android.content.Context;

import com.drarivo.suite.nicecountdown.network.rest.JsonObjectConverter;
import com.garvinex.suite.utils.net.UrlResolver;

import retrofit.RestAdapter;

/**
 * The RestAdapter of the recommendation service; responses arrive as JSONObject.
 */
public class RestfulClientFactory {

    public static RestAdapter create(Context context) {
        return new RestAdapter.Builder()
                .setConverter(new JsonObjectConverter())
                .setEndpoint(UrlResolver.serviceUrl("https://recommend.service.example"))
                .build();
    }
}
