/*
 * Public fields are set once by the constructor; being Serializable, the object can travel in an
 * Intent extra or Bundle.
 */
package com.drarivo.share.model;

import java.io.Serializable;

/**
 * A sign-in result: the account id on the platform, its access token and the token's lifetime.
 */
public class AuthResult implements Serializable {

    public String userId;
    public String accessToken;
    /**
     * The lifetime is kept as the string given, never parsed.
     */
    public String expiresIn;

    public AuthResult(String uid, String accessToken, String expiresIn) {
        this.userId = uid;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
