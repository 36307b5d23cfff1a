// Stand-in for the QQ SDK's UI listener: onComplete with the answer, onCancel, onError.
package com.tencent.tauth;

public interface b_2 {

    void onComplete(Object response);

    void onCancel();

    void onError(d error);
}
