/*
 * Static helpers for file names, sizes, deletion, Uri-to-path resolution and saving bitmaps, with
 * no shared state. Failures mostly come back as null or false rather than exceptions. The Uri
 * methods return null when no path is found or copying fails, and save returns false when writing
 * fails.
 */
package com.rallevel.yzy.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * url 最后一段的文件名，去掉参数和扩展名
     */
    public static String getFileName(String url) {
        // url must not be null. For example, "a/b/report.v2.pdf?x=1#top" is cut to
        // "a/b/report.v2.pdf", then to "report.v2.pdf", then to "report.v2".
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) name = name.substring(0, cut);
        cut = name.indexOf('#');
        if (cut >= 0) name = name.substring(0, cut);
        name = name.substring(name.lastIndexOf('/') + 1);
        cut = name.lastIndexOf('.');
        // Only the last dot counts. cut > 0 keeps a leading-dot name such as ".hidden" whole, and
        // a name without a dot comes back unchanged.
        return cut > 0 ? name.substring(0, cut) : name;
    }

    public static boolean isExist(String path) {
        // A null or empty path counts as missing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 文件或目录的总字节数
     */
    public static long getFolderSize(File file) {
        // listFiles returns null for anything that is not a listable directory. Only a real file
        // then adds its length, so a missing path yields 0.
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * 字节数格式化，如 1536 -> 1.50KB
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int i = 0;
        // Divides by 1024 until the value drops below 1024 or the unit reaches TB. For example,
        // 3145728 divides twice and gives 3.00MB. Anything at or beyond 1024 TB stays in TB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // new BigDecimal(double) takes the exact binary value, which is then rounded half up to
        // two decimals.
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }

    /**
     * 删除目录下的所有文件和目录，deleteThisPath 时连同自己
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Works depth-first, so each directory is emptied before its own delete, which File.delete
        // needs for directories. Failed deletes are ignored.
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are always removed themselves; deleteThisPath only decides the
                // top-level path.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    public static boolean deleteDir(File dir) {
        deleteFolderFile(dir.getAbsolutePath(), true);
        // Reports success by checking existence afterwards, because the delete calls return
        // nothing here.
        return !dir.exists();
    }

    /**
     * Uri 转文件路径：无 scheme 或 file 取 path，content 取 _data 列（没有时为 null）
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, yields null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // The cursor is closed by try-with-resources. A null cursor or an empty result falls
        // through to null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider does not expose the column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // 没有 _data 列的提供者
        }
        return null;
    }

    /**
     * 同 getRealFilePath；content 没有路径时把内容拷到缓存目录，返回拷贝的路径
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        String path = getRealFilePath(context, uri);
        // Only content Uris without a _data path go on to copying. File paths and other schemes
        // return whatever getRealFilePath resolved, including null.
        if (path != null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return path;
        }
        String name = System.currentTimeMillis() + "";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                // getName keeps only the last segment of the display name, so the copy lands
                // directly in the cache directory.
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception ignored) {
            // 没有名字时用时间戳
        }
        // An existing cache file with the same name is overwritten.
        File out = new File(context.getCacheDir(), name);
        // If openInputStream returns null, the read below throws and the method returns null.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        // Creates missing parent directories first. If that fails, opening the stream throws and
        // save returns false.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            // Returns the result of compress. Quality 100 has no effect on lossless formats such
            // as PNG.
            return bitmap.compress(format, 100, os);
        } catch (Exception e) {
            return false;
        }
    }
}
