// Stand-in for the Weibo SDK's sign-in listener: a(Bundle) on success, a(c_2) on error, a() on cancel.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {

    void a(Bundle values);

    void a(com.sina.weibo.sdk.c.c_2 exception);

    void a();
}
