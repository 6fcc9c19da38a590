/* Stand-in for the Tencent IM SDK's TIMImageType (not served). */
package com.tencent.imsdk;

public enum TIMImageType {
    Original,
    Thumb,
    Large
}
