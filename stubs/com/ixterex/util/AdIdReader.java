// Stand-in for Google Play services' advertising-id service, which is not rebuilt: no id is ever
// available.
package com.ixterex.util;

import android.content.Context;

import java.io.IOException;

/**
 * Reads the advertising id. Google Play services are not part of this app, so no id is ever
 * available: read always throws, and AdIdFetcher keeps the stored id.
 */
final class AdIdReader {

    /**
     * The context is ignored, and nothing asks Play services for the advertising id.
     */
    static AdIdInfo read(Context context) throws IOException {
        throw new IOException("No advertising id: Google Play services are not available");
    }
}
