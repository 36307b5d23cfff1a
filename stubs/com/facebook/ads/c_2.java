// Stand-in for Facebook Audience Network's ad listener: loaded, error, clicked (b).
package com.facebook.ads;

public interface c_2 {

    void a(a_2 ad);

    void a(a_2 ad, AdError error);

    void b(a_2 ad);
}
