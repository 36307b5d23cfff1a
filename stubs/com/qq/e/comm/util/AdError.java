// Stand-in for the Tencent GDT ad error (no fill is the only one the stand-in banner gives).
package com.qq.e.comm.util;

/**
 * This error carries no code or message, unlike the GDT AdError, which offers getErrorCode and
 * getErrorMsg.
 */
public class AdError {
}
