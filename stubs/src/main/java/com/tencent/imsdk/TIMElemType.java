/* Stand-in for the Tencent IM SDK's TIMElemType (not served). */
package com.tencent.imsdk;

public enum TIMElemType {
    Text,
    Image,
    Sound,
    Custom
}
