// Part of the replacement for the upload SDK behind ImageUploader (obfuscated com.c.a.*): the
// cancel signal, asked between the chunks of an upload; true stops it.
package com.c.a.b;

public interface e {

    boolean a();
}
