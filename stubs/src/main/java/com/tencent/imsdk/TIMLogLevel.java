/* Stand-in for the Tencent IM SDK's TIMLogLevel (not served). */
package com.tencent.imsdk;

public enum TIMLogLevel {
    OFF
}
