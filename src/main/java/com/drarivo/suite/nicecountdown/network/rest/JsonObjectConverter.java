/*
 * Retrofit converter that reads a whole response into memory, decodes it and parses it as a
 * JSONObject, whatever type is requested. A request object is sent as its toString text in UTF-8.
 * Any read or parse failure surfaces as a ConversionException, which Retrofit hands to the
 * callback's failure.
 */
package com.drarivo.suite.nicecountdown.network.rest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Retrofit converter for Callback<JSONObject>: a response body is read as one JSON object, in the
 * charset its content type names (UTF-8 when it names none).
 */
public class JsonObjectConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String charset = MimeUtil.parseCharset(body.mimeType(), "UTF-8");
        try {
            // The stream is closed in the finally block whether reading, decoding or parsing
            // fails.
            InputStream in = body.in();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // A body whose top level is an array, or that is not JSON at all, throws
                // JSONException here.
                return new JSONObject(out.toString(charset));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ConversionException(e);
        } catch (JSONException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            // For a JSONObject, toString gives its compact JSON text.
            return new TypedByteArray("application/json; charset=UTF-8", object.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }
}
