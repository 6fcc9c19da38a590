/*
 * Reads a whole file into memory and returns it as a Base64 data URI. The MIME type comes from
 * MediaFileUtil.getFileType for the path, and image/png is used when that lookup returns null.
 */
package com.pelleria.tencentim.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

public class FileBase64 {

    public static String encodeBase64File(String path) throws Exception {
        //根据图片的路径 获取母串的bytes[]
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        MediaFileUtil.MediaFileType mediaFileType = MediaFileUtil.getFileType(path);
        // NO_WRAP keeps the Base64 text on a single line, so the data URI contains no line breaks.
        String value = Base64.encodeToString(buffer, Base64.NO_WRAP);
        if (mediaFileType != null)
            value = "data:" + mediaFileType.mimeType + ";base64," + value;
        else
            value = "data:image/png;base64," + value;
        return value;
    }

}
