/*
 * Parses a page of photos into Picture objects in their JSON order. For the first page it also
 * makes the stored pictures match that page exactly; later pages are only returned, not saved.
 */
package com.drarivo.suite.nicecountdown.model.parser;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.drarivo.suite.nicecountdown.model.Picture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page of /api/v1/photos: {"photos": [{"id": "<photo id>", "image_url": "<url>",
 * "sort": <order>}, ...]}. Page 1 replaces the pictures kept in the Pictrues table.
 */
public class PhotoJsonParser {

    /**
     * The pictures of the page, in order; empty, never null, when it has none.
     */
    public static List<Picture> parsePhotos(Context context, boolean firstPage, JSONObject json) {
        List<Picture> pictures = new ArrayList<Picture>();
        // A missing photos key leaves the list empty. On the first page the stored pictures are
        // still deleted below, which leaves the table empty.
        JSONArray array = json.optJSONArray("photos");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject photo = array.optJSONObject(i);
                if (photo == null) {
                    continue;
                }
                Picture picture = new Picture();
                picture.picId = photo.optString("id");
                picture.imageUrl = photo.optString("image_url");
                picture.sort = photo.optInt("sort");
                pictures.add(picture);
            }
        }
        if (firstPage) {
            // Deleting before saving means the table ends up with only this page's pictures, never
            // a mix with older ones.
            new Delete().from(Picture.class).execute();
            for (Picture picture : pictures) {
                picture.save();
            }
        }
        return pictures;
    }
}
