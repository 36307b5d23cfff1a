// Part of the replacement for the upload SDK behind ImageUploader (obfuscated com.c.a.*): told on
// the main thread when an upload ends, with its key, outcome and the JSON reply (null if none).
package com.c.a.b;

import org.json.JSONObject;

public interface f {

    void a(String key, com.c.a.a.g info, JSONObject response);
}
