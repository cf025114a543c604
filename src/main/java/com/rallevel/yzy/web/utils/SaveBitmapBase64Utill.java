/*
 * Turns a Base64 image string into a Bitmap, paints a solid color under it, saves it as a PNG in a
 * folder on external storage and adds it to the system gallery, telling the user the result by
 * toast. The SaveBitmapBase64Utill method drives the flow: stringtoBitmap decodes the string and
 * hands the image to drawBg4Bitmap, and the result goes to saveImageToGallery, which writes the
 * file, inserts it into MediaStore and broadcasts a media scan request.
 */
package com.rallevel.yzy.web.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmapBase64Utill {
    public static Bitmap stringtoBitmap(String string, String myColor) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // An invalid Base64 string throws IllegalArgumentException here, which the catch turns
            // into a null bitmap.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Color.parseColor runs outside the try, so a malformed color string throws
        // IllegalArgumentException to the caller; data that is no picture gives null.
        if (bitmap != null) {
            bitmap = drawBg4Bitmap(Color.parseColor(myColor), bitmap);
        }

        return bitmap;
    }

    /**
     * Returns a new bitmap of the same size and config: the whole area is filled with color first
     * and the image is drawn over it, so the color shows only through transparent pixels. For
     * example, a PNG with transparent corners on "#FFFFFF" gets white corners. The input bitmap is
     * left as it was.
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        Paint paint = new Paint();
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(), orginBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight(), paint);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * Entry point; nothing is written to storage when decoding gives no bitmap.
     */
    public static void SaveBitmapBase64Utill(Context con, String base64, String color) {
        Bitmap bitmap = stringtoBitmap(base64, color);
        if (bitmap == null) {
            ToastUtil.showToast(con, "保存失败");
            return;
        }
        saveImageToGallery(con, bitmap);
    }

    /**
     * 保存图片到图库
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "uniworld_jizhi");
        // mkdir makes only this last folder and its result is not checked; if the folder is still
        // missing, the stream below throws FileNotFoundException, an IOException, and the user
        // sees the failure toast.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Names come from the millisecond clock, e.g. 1234567890123.png, so two saves in the same
        // millisecond share a name and the later one overwrites the earlier.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "保存失败");
            return;
        }

        // 其次把文件插入到系统图库
        try {
            // A failure to insert is only printed; the scan broadcast and the success toast still
            // follow.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        String path = file.getAbsolutePath();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        Logger.d("最后通知图库更新==>", "最后通知图库更新==>" + file.getAbsolutePath());
        ToastUtil.showToast(context, "保存成功，路径为：" + file.getAbsolutePath());
    }
}
