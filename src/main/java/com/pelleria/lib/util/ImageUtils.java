package com.pelleria.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 从本地路径读取图片，文件不存在或无法解码时返回null
     */
    public static Bitmap getDiskBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 图片压缩成JPEG后转成Base64字符串(不换行)，bitmap为null时返回null
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 从content/file uri读取图片，读取失败返回null
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示图片：本地目录path下已有fileName时直接显示，否则先把url下载到path/fileName再显示。
     * 在主线程调用时下载放到子线程进行，在子线程调用时同步下载；设置图片总是回到主线程
     */
    public static void displayImage(final String path, final String url, final String fileName, final ImageView image) {
        final String localPath = path + fileName;
        if (new File(localPath).exists()) {
            showBitmap(localPath, image);
            return;
        }
        if (url == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (downloadOnce(path, url, fileName, localPath)) {
                        showBitmap(localPath, image);
                    }
                }
            }).start();
        } else if (downloadOnce(path, url, fileName, localPath)) {
            showBitmap(localPath, image);
        }
    }

    private static boolean downloadOnce(String path, String url, String fileName, String localPath) {
        synchronized (localPath.intern()) {
            return new File(localPath).exists() || FileUtils.download(path, url, fileName);
        }
    }

    private static void showBitmap(String localPath, final ImageView image) {
        final Bitmap bitmap = getDiskBitmap(localPath);
        if (bitmap == null) {
            return;
        }
        image.post(new Runnable() {
            @Override
            public void run() {
                image.setImageBitmap(bitmap);
            }
        });
    }
}
