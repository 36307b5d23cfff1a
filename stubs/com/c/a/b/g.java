// Part of the replacement for the upload SDK behind ImageUploader (obfuscated com.c.a.*): told on
// the main thread how much of the file is sent, as a fraction from 0 to 1.
package com.c.a.b;

public interface g {

    void a(String key, double percent);
}
