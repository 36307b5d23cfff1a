// Stand-in for Facebook Audience Network's ad type, as the ad listeners name it.
package com.facebook.ads;

public interface a_2 {
}
