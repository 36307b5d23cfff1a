// Stand-in for the Weibo SDK's exception; the stand-ins never raise it.
package com.sina.weibo.sdk.c;

public class c_2 extends RuntimeException {
}
