// Stand-in for the Parbat ad SDK's load listener.
package com.parbat.g;

import java.util.List;

public interface a_2 {

    void a(List<com.parbat.e.a_2> ads);
}
