// Stand-in for Facebook Audience Network's impression listener.
package com.facebook.ads;

public interface f {

    void a(a_2 ad);
}
