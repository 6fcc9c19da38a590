/* Stand-in for the Tencent IM SDK's TIMImageElem (not served): a local image; its upload list stays empty, nothing is uploaded. */
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {

    private String path;
    private final ArrayList<TIMImage> imageList = new ArrayList<TIMImage>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** 1 jpg, 2 gif, 3 png, 4 bmp, 255 other, taken from the path's extension. */
    public int getImageFormat() {
        String p = path == null ? "" : path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return 1;
        }
        if (p.endsWith(".gif")) {
            return 2;
        }
        if (p.endsWith(".png")) {
            return 3;
        }
        if (p.endsWith(".bmp")) {
            return 4;
        }
        return 255;
    }

    /**
     * Stays empty here; the Tencent IM SDK fills it with the uploaded sizes after sending.
     */
    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }
}
