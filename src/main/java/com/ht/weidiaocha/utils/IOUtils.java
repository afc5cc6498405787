/*
 * Prepares files on disk and copies input streams into a string or a file, logging errors and
 * returning null instead of throwing. checkFile creates the directory path and an empty file, and
 * can remove a file of the same name first. inputStream2File calls checkFile with deletion on,
 * then copies the stream into the new file in 4 KB chunks. inputStream2String buffers the whole
 * stream in memory before decoding it. Both copy methods close only their own output stream, so
 * the input stream stays the caller's to close.
 */
package com.ht.weidiaocha.utils;

import app.common.AppLogger;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {


    /**
     * A null stream does nothing. A failed close only prints the stack trace.
     */
    public static void close(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查目录以及文件的正确性
     *
     * @param dirPath 目录全路径
     * @param fileName 文件名
     * @param deleteOnExists 如果文件已经存在 是否要删除
     * @return 创建出来的文件对象
     */
    public static File checkFile(String dirPath, String fileName, boolean deleteOnExists){
        // Returns null before touching the disk if either argument is null or empty.
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)) {
            return null;
        }

        File dir = new File(dirPath);
        // mkdirs runs only when the directory is missing, and it creates any missing parents too.
        if (!dir.exists() && !dir.mkdirs()) {
            AppLogger.error("checkFile", dirPath + " ==> mkdirs() = false");
            return null;
        }

        File file = new File(dir, fileName);
        //文件已经存在
        if (file.exists()) {
            //不删除同名文件
            if (!deleteOnExists) {
                return file;
            }
            //若不能删除则返回
            if (!file.delete()) {
                AppLogger.error("checkFile", file.getAbsolutePath() + " ==> delete() = false");
                return null;
            }
        }

        try {
            // createNewFile returns false if the file already exists at this point, which leads to
            // the null below.
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            AppLogger.error("checkFile", e.toString());
        }

        return null;
    }

    public static String inputStream2String(InputStream inputStream) {

        String result = null;
        if (inputStream != null) {

            BufferedInputStream bis = null;
            ByteArrayOutputStream baos = null;
            try {
                bis = new BufferedInputStream(inputStream);
                baos = new ByteArrayOutputStream();
                // Reads in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                // Decodes the bytes with the platform default charset. An empty stream gives "",
                // not null.
                result = baos.toString();
            } catch (Exception e) {
                AppLogger.error("inputStream2String", e.toString());
            } finally {
                close(baos);
            }
        }

        // Null means either the input stream was null or reading failed.
        return result;
    }

    public static File inputStream2File(InputStream is,
        String dirPath, String fileName) {

        if (is != null) {
            // Passing true means a file already at this path is deleted and recreated empty before
            // the copy.
            File file = checkFile(dirPath, fileName, true);
            if (file != null) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    return file;
                } catch (Exception e) {
                    // If copying fails, the partly written file stays on disk and the method
                    // returns null.
                    AppLogger.error("inputStream2File", e.toString());
                } finally {
                    close(fos);
                }
            }
        }

        return null;
    }

}
