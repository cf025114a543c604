/*
 * Crops a picked image. It loads the image from the "uri" extra (downsampled and rotated by EXIF),
 * fits it to cover the ClipView's box, and lets the user drag or pinch it through one shared
 * Matrix. On confirm it draws the area inside the box into a JPEG and returns it Base64-encoded as
 * "bitmap64Str". The same matrix drives both the on-screen image and the crop.
 */
package com.rallevel.yzy.web.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.utils.ToastUtil;
import com.rallevel.yzy.web.utils.PhotoBitmapUtils;
import com.rallevel.yzy.widget.ClipView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

/**
 * 裁剪相册选的图片：拖动、缩放图片放进裁剪框（比例 aspectX:aspectY），确定后返回裁剪图的 Base64（bitmap64Str）
 */
public class ChooseImgCutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    // 无手势、拖动、缩放
    private static final int NONE = 0;
    private static final int DRAG = 1;
    /**
     * Set only while two fingers are far enough apart.
     */
    private static final int ZOOM = 2;
    // 读图时长边不超过 2048 像素
    private static final int MAX_SIDE = 2048;

    private ImageView imageView;
    private ClipView clipview;
    private Bitmap bitmap;
    private int mode = NONE;
    /**
     * First finger position when a drag starts.
     */
    private final PointF start = new PointF();
    /**
     * Point between the two fingers; zooming scales around it.
     */
    private final PointF mid = new PointF();
    /**
     * Finger distance when the pinch started; ZOOM divides by it.
     */
    private float oldDist = 1f;
    /**
     * The live transform from bitmap to view coordinates; cropToBase64 reuses it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot taken at the start of a gesture; each move rebuilds from it, so movements do not
     * add up across events.
     */
    private final Matrix savedMatrix = new Matrix();

    @Override
    public int layoutId() {
        return R.layout.activity_choose_img_cut;
    }

    @Override
    public void init() {
        imageView = findViewById(R.id.choose_img_view);
        findViewById(R.id.choose_img_cancel).setOnClickListener(this);
        findViewById(R.id.choose_img_sure).setOnClickListener(this);
        bitmap = loadBitmap(getIntent().getParcelableExtra("uri"));
        // On a read failure the activity closes right away with no result set.
        if (bitmap == null) {
            ToastUtil.showToast(this, "图片读取失败");
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        imageView.setImageMatrix(matrix);
        imageView.setOnTouchListener(this);
        clipview = new ClipView(this);
        FrameLayout frame = findViewById(R.id.choose_img_frame);
        frame.addView(clipview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // 裁剪框量好后把图片缩放到盖住裁剪框并居中
        clipview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits until the clip box has a size; until then the listener stays registered
                // and runs again.
                if (clipview.getClipWidth() == 0) {
                    return;
                }
                // Removed so the initial fit runs only once and does not undo the user's later
                // gestures.
                clipview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Uses the larger ratio, so the image covers the box. Example: a 600x600 box and a
                // 1200x800 bitmap give max(0.5, 0.75) = 0.75, so 900x600.
                float scale = Math.max(clipview.getClipWidth() * 1f / bitmap.getWidth(), clipview.getClipHeight() * 1f / bitmap.getHeight());
                matrix.setScale(scale, scale);
                // Centres the scaled image on the box. In that example x = left + (600 - 900) / 2
                // = left - 150.
                matrix.postTranslate(clipview.getClipLeftMargin() + (clipview.getClipWidth() - bitmap.getWidth() * scale) / 2,
                        clipview.getClipTopMargin() + (clipview.getClipHeight() - bitmap.getHeight() * scale) / 2);
                imageView.setImageMatrix(matrix);
            }
        });
    }

    @Override
    public void getData() {
    }

    /**
     * 读出图片（缩小到不超过 MAX_SIDE）并按 EXIF 摆正
     */
    private Bitmap loadBitmap(Uri uri) {
        try (BufferedSource source = Okio.buffer(Okio.source(getContentResolver().openInputStream(uri)))) {
            // Reads the whole stream into memory so the same bytes can be decoded twice and also
            // read for EXIF.
            byte[] data = source.readByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only measures the image and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the long side fits. Example: 6000x4000 gives 6000 >
            // 2048, then 3000 > 2048, then 1500, so the image is decoded at 1500x1000.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // The rotation is read from the original bytes, because decoding does not apply EXIF
            // orientation.
            int degree = new ExifInterface(new ByteArrayInputStream(data)).getRotationDegrees();
            return bmp == null ? null : PhotoBitmapUtils.rotateBitmap(bmp, degree);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_img_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.choose_img_sure:
                Intent intent = new Intent();
                // Base64 text of the cropped JPEG returned to the caller.
                intent.putExtra("bitmap64Str", cropToBase64());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        // Reports the click to the analytics helper after the result has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 按当前矩阵把裁剪框里的部分画成 JPEG 并转 Base64
     */
    private String cropToBase64() {
        // The output has exactly the clip box's pixel size.
        Bitmap crop = Bitmap.createBitmap(clipview.getClipWidth(), clipview.getClipHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(crop);
        // White fill, so any part of the box the image does not cover comes out white in the JPEG.
        canvas.drawColor(Color.WHITE);
        // Shifts the canvas so the clip box's top-left becomes the origin, then draws with the
        // same matrix as the screen.
        canvas.translate(-clipview.getClipLeftMargin(), -clipview.getClipTopMargin());
        // Bitmap filtering smooths the scaled image in the output.
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        crop.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        // NO_WRAP produces a single line with no line breaks.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 单指拖动、双指缩放图片
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                // The drag offset is measured from this touch point.
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = CutphotoActivity.spacing(event);
                // Zoom starts only when the spacing helper reports more than 10; a smaller value
                // keeps the current mode.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    CutphotoActivity.midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; the finger left down does not go back to
                // dragging until a new ACTION_DOWN.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Translates from the snapshot by the total finger movement since ACTION_DOWN.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && CutphotoActivity.spacing(event) > 10f) {
                    matrix.set(savedMatrix);
                    // Example: spacing grows from 200 to 300, giving scale 1.5 around mid.
                    float scale = CutphotoActivity.spacing(event) / oldDist;
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            default:
                break;
        }
        imageView.setImageMatrix(matrix);
        // Returning true consumes the touch, so the view keeps receiving MOVE and UP events.
        return true;
    }
}
