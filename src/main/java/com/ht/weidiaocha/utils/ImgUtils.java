/*
 * Shrinks images in two ways. decodeFile lowers the pixel dimensions while it decodes a file,
 * using calcSampleSize to pick a sampling factor from the size read in a bounds-only pass.
 * getBmpByteArray lowers the encoding quality until the bytes fit a size budget.
 * compressToFileByQuality runs getBmpByteArray, writes the bytes to a file and returns that file's
 * path. Invalid input and caught I/O errors produce null results, with the exception printed
 * rather than thrown.
 */
package com.ht.weidiaocha.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {

    /**
     * Compares the longer source side with the matching requested side and floors the ratio by
     * integer division. A 4000x3000 source with a 1000x1000 request is landscape and gives
     * 4000/1000 = 4. A 3000x4000 source with an 800x800 request gives 4000/800 = 5.
     */
    public static int calcSampleSize(int srcWidth, int srcHeight, int requestWidth, int requestHeight) {
        int sampleSize = 1;
        // Square sources are scaled by their height. Sources already within the requested size keep
        // a factor of 1.
        if (srcWidth > srcHeight && srcWidth > requestWidth) {
            // 横图
            if (requestWidth > 0) {
                sampleSize = srcWidth / requestWidth;
            }
        } else if (srcWidth <= srcHeight && srcHeight > requestHeight) {
            // 竖图
            if (requestHeight > 0) {
                sampleSize = srcHeight / requestHeight;
            }
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        return sampleSize;
    }

    /**
     * 按照指定的宽高对图片进行缩放
     *
     * @param file
     *         图片的原文件
     * @param requestWidth
     *         要求的图片宽度
     * @param requestHeight
     *         要求的图片高度
     * @return 一个新的位图。如果缩放失败或输入参数无效，返回Null。
     */
    public static Bitmap decodeFile(File file, int requestWidth, int requestHeight) {
        // Only one requested side needs to be positive. A zero or negative side makes
        // calcSampleSize keep a factor of 1 on that axis, so a request of (0, 600) samples a
        // portrait image by height and leaves a landscape image at full size.
        if (file == null || !file.exists() || requestWidth <= 0 && requestHeight <= 0) {
            return null;
        }
        Bitmap bitmap;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode fills only outWidth and outHeight and returns no pixels. The second
            // decode, with the flag cleared, builds the bitmap at the chosen sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fin.getFD(), null, options);
            options.inSampleSize = calcSampleSize(
                    options.outWidth, options.outHeight, requestWidth, requestHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(fin.getFD(), null, options);
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 将一个{@link Bitmap}压缩成不超过指定大小KB的byte数组。
     *
     * @param bitmap
     *         位图。
     * @param maxSize
     *         要求Bitmap压缩最大KB。
     * @return 如果参数无效，返回null。反之，返回压缩后的byte数组。
     */
    public static byte[] getBmpByteArray(Bitmap bitmap, int maxSize) {
        if (bitmap == null || bitmap.isRecycled() || maxSize <= 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 对于PNG格式，将直接忽略压缩质量参数。
        Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG :
                Bitmap.CompressFormat.JPEG;
        // 先以最高质量压缩
        bitmap.compress(format, 100, out);
        // Quality drops in steps of 5 while the output is larger than maxSize KB and stops at 5,
        // so at most 19 recompressions run and the result can still exceed maxSize. Exactly
        // maxSize*1024 bytes passes because the test is strict. PNG output ignores quality, so its
        // size stays the same through the loop.
        int curQuality = 100;
        while (out.toByteArray().length / 1024f > maxSize && curQuality > 5) {
            curQuality -= 5;
            out.reset();
            bitmap.compress(format, curQuality, out);
        }
        return out.toByteArray();
    }

    /**
     * 压缩一个Bitmap，并存储到文件。
     * <p>本方法使用的质量压缩，即压缩的是Bitmap的质量，而不是Bitmap的尺寸</p>
     * <p>
     * <i>对于.png格式的图片，由于不支持压缩质量参数，因此本方法会直接忽略该参数</i>。
     * </p>
     *
     * @param bitmap
     *         要存储的图片对象。
     * @param maxSize
     *         要求Bitmap压缩最大KB。
     * @param path
     *         要存储的文件所在的目录。
     * @param name
     *         图片名字。
     * @return 压缩成功, 返回压缩后的文件路径; 否则, null。
     */
    public static String compressToFileByQuality(Bitmap bitmap, int maxSize, String path,
                                                 String name) {
        byte[] bytes = getBmpByteArray(bitmap, maxSize);
        FileOutputStream os = null;
        if (bytes != null) {
            // The method returns null when compression produced nothing, when IOUtils.checkFile
            // gives no file, or when writing fails. The finally block closes the stream even after
            // the successful return.
            File file = IOUtils.checkFile(path, name, false);
            if (file != null) {
                try {
                    // 将压缩后的图片存储
                    os = new FileOutputStream(file);
                    os.write(bytes, 0, bytes.length);
                    os.flush();
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.close(os);
                }
            }
        }
        return null;
    }

}
