/* Stand-in for the Tencent IM SDK's TIMConversationType (not served). */
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
