// Stand-in for a Parbat ad; the stand-in SDK never hands one out, so it holds nothing.
package com.parbat.e;

public class a_2 {

    // Icon URL for a size
    public String a(int size) {
        return null;
    }

    // Name
    public String b() {
        return null;
    }

    // Description
    public String c() {
        return null;
    }

    // Click URL
    public String d() {
        return null;
    }
}
