// Stand-in for the Weibo SDK's request listener: a(String) with the answer, a(c_2) on error.
package com.sina.weibo.sdk.net;

public interface d {

    void a(String response);

    void a(com.sina.weibo.sdk.c.c_2 exception);
}
