/* Stand-in for the Tencent IM SDK's TIMCustomElem (not served). */
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {

    private String desc;

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
