// Stand-in for the PingStart ad SDK's click listener: a() when the click is handled.
package com.pingstart.adsdk;

public interface a_2 {

    void a();
}
