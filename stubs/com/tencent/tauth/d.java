// Stand-in for the QQ SDK's UI error; the stand-ins never report one.
package com.tencent.tauth;

public class d {
}
