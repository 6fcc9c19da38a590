/*
 * Maps a file path to a MIME type by its extension, using a fixed table filled once in a static
 * block. getFileType takes the text after the last dot, upper-cases it and looks it up, returning
 * null when the path is null, has no dot, or has an unknown extension.
 */
package com.pelleria.tencentim.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件扩展名判断媒体文件类型
 */
public class MediaFileUtil {

    /**
     * Wraps only the MIME string. Its constructor is package-private, so outside code gets
     * instances only from getFileType.
     */
    public static class MediaFileType {
        public String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * Filled only during class initialisation and read afterwards. Keys are upper-case extensions,
     * which is why lookups upper-case first.
     */
    private static final Map<String, MediaFileType> TYPES = new HashMap<>();

    static {
        addType("JPG", "image/jpeg");
        addType("JPEG", "image/jpeg");
        addType("PNG", "image/png");
        addType("GIF", "image/gif");
        addType("BMP", "image/x-ms-bmp");
        addType("WEBP", "image/webp");
        addType("AMR", "audio/amr");
        addType("MP3", "audio/mpeg");
        addType("AAC", "audio/aac");
        addType("WAV", "audio/x-wav");
        addType("MP4", "video/mp4");
        addType("3GP", "video/3gpp");
    }

    private static void addType(String extension, String mimeType) {
        TYPES.put(extension, new MediaFileType(mimeType));
    }

    /**
     * 文件类型，不认识的扩展名返回null
     */
    public static MediaFileType getFileType(String path) {
        if (path == null) {
            return null;
        }
        // Takes the last dot, so "clip.backup.mp4" yields "mp4". For "a.b/file" the dot sits in a
        // directory name, giving "b/file", which is not in the table and so returns null.
        int index = path.lastIndexOf('.');
        if (index < 0) {
            return null;
        }
        // Locale.ROOT keeps the upper-casing independent of the default locale, so "mp4" always
        // becomes "MP4" and maps to video/mp4.
        return TYPES.get(path.substring(index + 1).toUpperCase(Locale.ROOT));
    }
}
