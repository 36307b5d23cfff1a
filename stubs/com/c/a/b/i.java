// Part of the replacement for the upload SDK behind ImageUploader (obfuscated com.c.a.*): the
// options of one upload: extra form fields, the file's MIME type (null: application/octet-stream),
// a CRC check flag (not used: the reply carries the hash), the progress handler and the cancel signal.
package com.c.a.b;

import java.util.Map;

public final class i {

    final Map<String, String> params;
    final String mimeType;
    final boolean checkCrc;
    final g progressHandler;
    final e cancellationSignal;

    public i(Map<String, String> params, String mimeType, boolean checkCrc, g progressHandler, e cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
