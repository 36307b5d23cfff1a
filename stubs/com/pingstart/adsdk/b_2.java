// Stand-in for the PingStart ad SDK's load listener: a(list) with ads, a() with none.
package com.pingstart.adsdk;

import java.util.ArrayList;

public interface b_2 {

    void a(ArrayList ads);

    void a();
}
