package com.pelleria.lib.util;

import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件与SharedPreferences工具类
 */
public class FileUtils {

    /**
     * 读取SharedPreferences中保存的字符串，没有保存过时返回""
     */
    public static String getMessage(SharedPreferences spf, String key) {
        if (spf == null) {
            return "";
        }
        return spf.getString(key, "");
    }

    /**
     * 保存字符串到SharedPreferences
     */
    public static void addMessage(SharedPreferences spf, String key, String value) {
        if (spf == null) {
            return;
        }
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取SD卡根目录，不带结尾的"/"
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 从路径或网址中取出文件名，例如 "http://a/b/c.amr" 得到 "c.amr"
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int index = path.lastIndexOf("/");
        return index == -1 ? path : path.substring(index + 1);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExit(String path) {
        if (path == null) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * 删除目录dirPath下名为fileName的文件
     */
    public static boolean deleteFile(String dirPath, String fileName) {
        File file = new File(dirPath + fileName);
        return file.exists() && file.delete();
    }

    /**
     * 读取文件全部内容，文件不存在时返回""
     */
    public static String readFileSdcard(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 把content作为一行追加到目录dirPath下的文件fileName，目录不存在时先创建
     */
    public static void saveFile(String content, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, fileName), true);
            writer.write(content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 列出目录下的文件名
     *
     * @param type 0:只列文件，其它值:只列目录
     * @return 目录不存在时返回null
     */
    public static List<String> getFiles(String dirPath, int type) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (File f : files) {
            if ((type == 0) == f.isFile()) {
                list.add(f.getName());
            }
        }
        return list;
    }

    /**
     * 把目录dirPath下的文件oldName改名为newName，已存在的newName会被替换
     */
    public static boolean renameFile(String dirPath, String oldName, String newName) {
        File oldFile = new File(dirPath + oldName);
        if (!oldFile.exists()) {
            return false;
        }
        File newFile = new File(dirPath + newName);
        if (newFile.exists()) {
            newFile.delete();
        }
        return oldFile.renameTo(newFile);
    }

    /**
     * 文件内容转成Base64字符串(不换行)
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream input = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            input.close();
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 下载音频文件到目录dirPath下，文件名为fileName(同步执行，需在子线程调用)
     */
    public static boolean downloadAudio(String dirPath, String url, String fileName) {
        return download(dirPath, url, fileName);
    }

    /**
     * 下载url到目录dirPath下的fileName：先写临时文件，完成后改名(同步执行)
     */
    static boolean download(String dirPath, String url, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(dir, fileName + ".tmp");
        InputStream is = null;
        OutputStream os = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            is = conn.getInputStream();
            os = new FileOutputStream(temp);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            os = null;
            return renameFile(dir.getAbsolutePath() + "/", temp.getName(), fileName);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
