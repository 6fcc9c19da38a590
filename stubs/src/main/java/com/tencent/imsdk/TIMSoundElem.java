/* Stand-in for the Tencent IM SDK's TIMSoundElem (not served): the stand-in holds no sound data, so getSoundToFile reports an error. */
package com.tencent.imsdk;

public class TIMSoundElem extends TIMElem {

    private long duration;
    private String uuid;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Always reports an error; the Tencent IM SDK downloads the sound to path.
     */
    public void getSoundToFile(String path, TIMCallBack callBack) {
        callBack.onError(-1, "no sound data");
    }
}
