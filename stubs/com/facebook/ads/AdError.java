// Stand-in for Facebook Audience Network's ad error; a() is its message.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
