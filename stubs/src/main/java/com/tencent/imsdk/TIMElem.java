/* Stand-in for the Tencent IM SDK's TIMElem (not served): one element of a message. */
package com.tencent.imsdk;

public abstract class TIMElem {

    private final TIMElemType type;

    protected TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
