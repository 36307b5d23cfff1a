// Part of the replacement for the upload SDK behind ImageUploader (obfuscated com.c.a.*): the
// outcome of one upload, the HTTP status in a (-1 for an I/O error, -2 when cancelled) and the error
// text in d (null on success).
package com.c.a.a;

public final class g {

    public final int a;
    public final String d;

    public g(int a, String d) {
        this.a = a;
        this.d = d;
    }

    @Override
    public String toString() {
        return "{status: " + a + ", error: " + d + "}";
    }
}
