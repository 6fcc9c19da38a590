/* Stand-in for the Tencent IM SDK's TIMImage (not served): one uploaded size of an image; nothing is uploaded in the stand-in. */
package com.tencent.imsdk;

public class TIMImage {

    private TIMImageType type;
    private String url;
    private String uuid;
    private long size;
    private long width;
    private long height;

    public TIMImageType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public long getSize() {
        return size;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
