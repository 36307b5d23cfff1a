/*
 * Carries an authorization outcome on the bus: a success flag and, on success, the AuthResult.
 */
package com.drarivo.share.bus.event;

import com.drarivo.share.model.AuthResult;

public class ShareEvent {

    public ShareEvent(boolean success, AuthResult result){
        this.success = success;
        this.result = result;
    }
    boolean success = false;
    AuthResult result;
}
