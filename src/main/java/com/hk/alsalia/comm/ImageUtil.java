/*
 * Caches bitmaps as JPEG files under HK/imageCache on external storage, naming each file after its
 * URL. The save and read paths both turn the URL into a file name with formatImageURL, so the same
 * URL always maps to the same file. Paths are relative to sdcardPath, which is read once when the
 * class loads.
 */
package com.hk.alsalia.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    static String defaultDir = "HK/imageCache";
    public static String sdcardPath = Environment.getExternalStorageDirectory().getPath();

    // 以URL的名义保存到本地缓存
    public static void saveImageNamedURL(String url, Bitmap bitmap) {
        String fileName = formatImageURL(url);
        // The boolean result of saveImageInSdcard is not passed on to the caller.
        saveImageInSdcard(defaultDir, fileName, bitmap);
    }

    // 读取URL对应的缓存图片
    public static Bitmap getImageNamedURL(String url) {
        String fileName = formatImageURL(url);
        // Returns null when no decodable image file exists, since BitmapFactory.decodeFile yields
        // null for it.
        Bitmap b = getImageInSdcard(defaultDir + "/" + fileName);

        return b;
    }


    /**
     * 保存图片到SD卡指定位置
     *
     * @param path     SD卡位置
     * @param fileName 图片名字
     * @param bitmap   图片信息
     */
    public static boolean saveImageInSdcard(String path, String fileName, Bitmap bitmap) {

        // Returns false for a null bitmap, for unmounted storage or a folder that cannot be
        // created, and after any compress or I/O failure.
        if (bitmap == null)
            return false;

        if (!haveSdcard())
            return false;
        // 创建文件夹
        path = sdcardPath + "/" + path;

        File dirPath = new File(path);
        if (!dirPath.exists() && !dirPath.mkdirs())
            return false;
        // 保存图片
        try {

            File file = new File(path, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            try {

            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, // 压缩百分比数字
                    fos)) {

                fos.flush();
                fos.close();
                return true;
            }
            } finally {
                // Closes the stream on every path, including when compress returns false.
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 读取SD卡中的图片
     */
    public static Bitmap getImageInSdcard(String fileName) {

        return BitmapFactory.decodeFile(sdcardPath + "/" + fileName);
    }

    /**
     * 判断是否有SD卡
     */
    public static boolean haveSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 格式化图片URL为文件名
     */
    public static String formatImageURL(String url) {

        url = url.replace("/", "-");
        url = url.replace("\\", "-");
        url = url.replace(":", "-");

        return url;
    }
}
