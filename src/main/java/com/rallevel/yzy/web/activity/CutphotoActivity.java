/*
 * Drives a two-stage camera screen: a live preview with an optional crop mask, then a review stage
 * that shows the captured photo. CameraHelper takes the picture and calls back onCapture with a
 * file path. onCapture swaps the button bars and shows the photo; when a crop aspect was passed,
 * it waits for layout, overlays a ClipView and fits the photo to that clip window. Touch gestures
 * then move and zoom the photo through the shared matrix. The confirm button either returns the
 * file path, or crops the on-screen pixels under the clip window and returns them as a Base64
 * JPEG. An aspectX extra of "0" turns off cropping, rotation and gestures.
 */
package com.rallevel.yzy.web.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.rallevel.yzy.R;
import com.rallevel.yzy.base.BaseActivity;
import com.rallevel.yzy.logger.Logger;
import com.rallevel.yzy.web.utils.CameraHelper;
import com.rallevel.yzy.web.utils.OnCaptureCallback;
import com.rallevel.yzy.widget.ClipView;
import com.rallevel.yzy.widget.MaskSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 剪切图片
 */
public class CutphotoActivity extends BaseActivity implements OnCaptureCallback, View.OnClickListener, View.OnTouchListener {
    /**
     * Buttons of the two bars: the cutphoto_ ones belong to the capture stage and the cutimg_ ones
     * to the review stage, and initListener routes all six to onClick.
     */
    public LinearLayout cutphoto_cancelphoto, cutphoto_takephoto, cutphoto_fontphoto,
            cutimg_backphoto, cutimg_matrixphoto, cutimg_surephoto;
    /**
     * Containers of those two bars; onCapture and the retake button switch which one is visible.
     */
    LinearLayout cutphoto_takephot_layoout, cutphoto_cutimg_layout;
    String cutwidth, cuthigh;//裁剪图片的维度
    /**
     * Parsed crop aspect, or the screen size in pixels when aspectX is "0"; for the mask only
     * their ratio matters.
     */
    int cutwidthInt, cuthighInt;
    private MaskSurfaceView surfaceview;
    private String filepath;
    private ImageView imageView;
    private SurfaceHolder mholder = null;
    ViewTreeObserver observer;
    TextView cutphotoTitle;
    Activity mActivity = CutphotoActivity.this;
    /**
     * Photo decoded from the captured file; initClipView reads its size to fit it into the clip
     * window, and rotation replaces it.
     */
    private Bitmap cutbitmap;
    /**
     * Crop overlay, created only after a successful capture with a nonzero aspect, so it is null
     * before then.
     */
    private ClipView clipview;
    // 无手势
    private static final int NONE = 0;
    // 当前模式-拖动
    private static final int DRAG = 1;
    // 当前模式-缩放
    private static final int ZOOM = 2;
    // 手势模式
    private int mode = NONE;
    // 滑动距离 开始位置
    private PointF start = new PointF();
    // 两点指点中心位置
    private PointF mid = new PointF();
    // 起始缩放倍数
    private float oldDist = 1f;
    //矩阵
    private Matrix matrix = new Matrix(), savedMatrix = new Matrix();
    // 保存当前拍照的角度
    public int rotateDegrees = 0;

    /**
     * Permissions that isCameraPermission requests together.
     */
    private static String[] PERMISSIONS_CAMERA_AND_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    public void init() {
        // Views must be looked up before initListener attaches click handlers to them.
        initView();
        initListener();
    }

    @Override
    public int layoutId() {
        return R.layout.activity_cutphoto_layout;
    }

    @Override
    public void getData() {
    }

    public void initView() {
        surfaceview = (MaskSurfaceView) findViewById(R.id.surfaceView);//拍照的surface
        imageView = (ImageView) findViewById(R.id.image_view);//拍照成功图片视图
        cutphotoTitle = (TextView) findViewById(R.id.cutphoto_title);//标题
        imageView.setOnTouchListener(this);
        // Both extras are strings; a value other than "0" must parse as an integer, or
        // Integer.parseInt throws and the screen fails to start.
        cutwidth = getIntent().getStringExtra("aspectX");
        cuthigh = getIntent().getStringExtra("aspectY");
        // Only aspectX is compared with "0"; that one value selects plain full-screen capture, and
        // aspectY is then not read.
        if ("0".equals(cutwidth)) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            cutwidthInt = wm.getDefaultDisplay().getWidth();
            cuthighInt = wm.getDefaultDisplay().getHeight();
            cutphotoTitle.setText("拍照");
        } else {
            cutwidthInt = Integer.parseInt(cutwidth);
            cuthighInt = Integer.parseInt(cuthigh);
            cutphotoTitle.setText("添加身份证");
        }
        cutphoto_cancelphoto = (LinearLayout) findViewById(R.id.cutphoto_cancelphoto);
        cutphoto_takephoto = (LinearLayout) findViewById(R.id.cutphoto_takephoto);
        cutphoto_fontphoto = (LinearLayout) findViewById(R.id.cutphoto_fontphoto);
        cutimg_backphoto = (LinearLayout) findViewById(R.id.cutimg_backphoto);
        cutimg_matrixphoto = (LinearLayout) findViewById(R.id.cutimg_matrixphoto);
        cutimg_surephoto = (LinearLayout) findViewById(R.id.cutimg_surephoto);
        cutphoto_takephot_layoout = (LinearLayout) findViewById(R.id.cutphoto_takephot_layoout);
        cutphoto_cutimg_layout = (LinearLayout) findViewById(R.id.cutphoto_cutimg_layout);
        WindowManager wmm = (WindowManager) mActivity.getSystemService(WINDOW_SERVICE);
        // The mask is four fifths of the screen width and keeps the requested aspect; for example,
        // a 1080-pixel screen with aspect 85:54 gives width 864 and height 864*54/85 = 548 after
        // integer division.
        width = wmm.getDefaultDisplay().getWidth() * 4 / 5;
        int height = wmm.getDefaultDisplay().getHeight();
        if (!"0".equals(cutwidth)) {
            surfaceview.setMaskSize(width, width * cuthighInt / cutwidthInt);
        } else {
            surfaceview.setZeroMaskSize();
        }
        observer = imageView.getViewTreeObserver();
    }

    /**
     * Mask width in pixels, set by initView.
     */
    int width;

    public void initListener() {
        cutphoto_cancelphoto.setOnClickListener(this);
        cutphoto_takephoto.setOnClickListener(this);
        cutphoto_fontphoto.setOnClickListener(this);
        cutimg_backphoto.setOnClickListener(this);
        cutimg_matrixphoto.setOnClickListener(this);
        cutimg_surephoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.cutphoto_takephoto:
                try {
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    String model = android.os.Build.MODEL;
                    // One device model gets a message instead of opening the camera.
                    if ("FRD-AL00".equals(model)) {
                        Toast toast = Toast.makeText(mActivity, "该手机型号不支持直接拍照裁剪", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        CameraHelper.getInstance().tackPicture(this);
                    }
                } catch (RuntimeException e) {
                    Toast.makeText(mActivity, "拍照失败", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cutimg_backphoto:
                imageView.setVisibility(View.GONE);
                if (!"0".equals(cutwidth) && clipview != null) // 裁剪框画出之前还没有
                    clipview.setVisibility(View.GONE);// 重新拍照取消图片的显示
                surfaceview.setVisibility(View.VISIBLE);
                // The discarded photo file is removed before the preview restarts; deleteFile does
                // nothing for a null or empty path or a missing file.
                deleteFile();
                // 重新开始预览
                CameraHelper.getInstance().startPreview();
                cutphoto_cutimg_layout.setVisibility(View.GONE);
                cutphoto_takephot_layoout.setVisibility(View.VISIBLE);
                break;
            case R.id.cutimg_matrixphoto://旋转照片
                if ("0".equals(cutwidth)) {
                    Toast toast = Toast.makeText(mActivity, "拍照不支持旋转", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // The image is decoded again from the file on each press, so rotateBitmap has
                    // to apply the accumulated angle rather than a single quarter turn.
                    Bitmap bmp = BitmapFactory.decodeFile(filepath);
                    bmp = rotateBitmap(bmp);
                    imageView.setImageBitmap(bmp);
                    // The rotated copy becomes cutbitmap, while the image matrix is left as it is,
                    // so the photo keeps its current pan and zoom.
                    cutbitmap = bmp;
                }
                break;
            case R.id.cutimg_surephoto://身份证确定
                Toast toast = Toast.makeText(mActivity, "你已提交，请稍等！", Toast.LENGTH_LONG);
                toast.show();
                cutbitmap = null;
                // With aspect "0" nothing is cropped, and the caller receives the captured file
                // path under "filepath".
                if ("0".equals(cutwidth)) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("filepath", filepath);
                    setResult(RESULT_OK, intent1);
                    finish();
                } else {
                    // The result is the on-screen pixels inside the clip window, so the pan, zoom
                    // and rotation the user applied is what gets returned under "bitmap64Str".
                    Bitmap bitmap = getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String bitmapStr = Bitmap2StrByBase64(bitmap);
                    Intent intent = new Intent();
                    intent.putExtra("bitmap64Str", bitmapStr);
                    setResult(RESULT_OK, intent);

                    finish();
                }

                break;

            default:
                break;
        }
        // Analytics click tracking runs after every branch, including the default one.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 7 retries the capture when the first requested permission was granted;
            // only grantResults[0] is checked.
            case 7:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraHelper.getInstance().tackPicture(this);
                } else {
                    Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 图片转换成字符串base64
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        // Quality 100 gives the largest JPEG, and Base64.DEFAULT inserts line breaks into the
        // returned string.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示不压缩
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    // 旋转图片,利用Matrix
    private Bitmap rotateBitmap(Bitmap cutBitmap) {
        Matrix matrix = new Matrix();    //Matrix矩阵用于协助进行角度转换
        // The angle is decremented before use and is not reset here, so successive calls rotate
        // the freshly decoded file by -90, -180, -270, -360 and so on, each a further quarter turn
        // counter-clockwise.
        matrix.setRotate(rotateDegrees -= 90);
        // Passing filter true smooths the resampled pixels; for odd quarter turns the output swaps
        // width and height.
        cutBitmap = Bitmap.createBitmap(cutBitmap, 0, 0, cutBitmap.getWidth(), cutBitmap.getHeight(), matrix, true);
        return cutBitmap;
    }

    private void deleteFile() {
        if (filepath != null && !filepath.equals("")) {
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onCapture(boolean success, String filePath) {
        // The path is stored even when the capture fails, so a later retake can still delete that
        // file.
        filepath = filePath;
        String statusMsg;
        if (!success) {
            statusMsg = "拍照失败";
            //拍照
            CameraHelper.getInstance().startPreview();
            surfaceview.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            cutphoto_cutimg_layout.setVisibility(View.VISIBLE);
            cutphoto_takephot_layoout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            statusMsg = "拍照成功";
            surfaceview.setVisibility(View.GONE);
            imageView.destroyDrawingCache();
            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            imageView.setImageBitmap(bmp);

            if ("0".equals(cutwidth)) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            cutbitmap = null;
            // cutbitmap is a second decode of the same file, separate from the bitmap shown in
            // imageView.
            cutbitmap = BitmapFactory.decodeFile(filePath);

            observer = imageView.getViewTreeObserver();
            // The image view's top is only known after layout, so clip setup waits for the next
            // global layout pass; the listener removes itself first, so it runs once per capture.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    observer.removeGlobalOnLayoutListener(this);
                    if (!"0".equals(cutwidth))
                        initClipView(imageView.getTop());
                    Logger.d("getTop", "getTop===>" + imageView.getTop());
                }
            });

        }
        Toast.makeText(this, statusMsg, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 截图遮罩
     */
    private void initClipView(int top) {
        // 初始化截图区域
        clipview = new ClipView(mActivity);
        // The image's top offset is stored here, and initClipView later adds it back when centring
        // the scaled photo vertically.
        clipview.setCustomTopBarHeight(top);
        // Positioning waits until the clip view has drawn, because its clip size and margins are
        // read inside this callback; the listener is removed so this runs only once.
        clipview.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {

            @Override
            public void onDrawCompelete() {
                clipview.setVisibility(View.VISIBLE);
                clipview.removeOnDrawCompleteListener();
                int clipHeight = clipview.getClipHeight();
                int clipWidth = clipview.getClipWidth();
                int midX = clipview.getClipLeftMargin() + (clipWidth / 2);
                int midY = clipview.getClipTopMargin() + (clipHeight / 2);

                int imageWidth = cutbitmap.getWidth();
                int imageHeight = cutbitmap.getHeight();
                Logger.d("initClipView", "initClipView==clipHeight=>" + clipHeight);
                Logger.d("initClipView", "initClipView==clipWidth=>" + clipWidth);
                Logger.d("initClipView", "initClipView==midX=>" + midX);
                Logger.d("initClipView", "initClipView==midY=>" + midY);
                Logger.d("initClipView", "initClipView==imageWidth=>" + imageWidth);
                Logger.d("initClipView", "initClipView==imageHeight=>" + imageHeight);

                // 缩放比例
                float scale = (clipWidth * 1.0f) / imageWidth;
                if (imageWidth > imageHeight) {
                    scale = (clipHeight * 1.0f) / imageHeight;
                }

                // 缩放后，图片的中心的X，Y.
                float imageMidX = (imageWidth * scale) / 2;
                // Centre of the scaled image measured from the view origin, moved down by the
                // stored top offset.
                float imageMidY = clipview.getCustomTopBarHeight() + ((imageHeight * scale) / 2);
                //进行缩放等操作必须设置 ScaleType 为 MATRIX ，这个是前提
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                Logger.d("initClipView", "initClipView==imageMidX=>" + imageMidX);
                Logger.d("initClipView", "initClipView==imageMidY=>" + imageMidY);
                Logger.d("scale", "scale==scale=>" + scale);
                //关键步骤
                matrix = new Matrix();
                matrix.postScale(scale, scale);
                // 平移
                matrix.postTranslate(midX - imageMidX, midY - imageMidY);

                imageView.setImageMatrix(matrix);
                imageView.setImageBitmap(cutbitmap);
            }
        });
        // The overlay is added on top of the existing content rather than inside the layout.
        addContentView(clipview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * 控制图片的放大以及滑动
     *
     * @param v     视图
     * @param event 事件
     * @return 是否消费事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // Masking removes the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                if (!"0".equals(cutwidth)) {
                    // Each gesture snapshots the current matrix, and every move rebuilds from that
                    // snapshot, so movement is measured from the touch-down point instead of
                    // piling up per event.
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                }
                break;

            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!"0".equals(cutwidth)) {
                    oldDist = spacing(event);
                    // Fingers closer than 10 pixels are ignored, so oldDist is not near zero when
                    // used as a divisor below.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture, and a remaining finger does nothing until
                // it is pressed again.
                mode = NONE;
                if (!"0".equals(cutwidth)) {

                }
                break;
            // 副点抬起
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                if (!"0".equals(cutwidth)) {

                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!"0".equals(cutwidth)) {
                    // 是一个手指拖动
                    if (mode == DRAG) {
                        matrix.set(savedMatrix);
                        // 最后减掉移动的距离
                        matrix.postTranslate(event.getX() - start.x,
                                event.getY() - start.y);
                    } else if (mode == ZOOM) {// 两个手指滑动
                        float newDist = spacing(event);
                        // 判断两次触摸事件距离大于10f时，开始处理放大缩小
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // 得到缩放倍数
                            float scale = (newDist / oldDist);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                }
                break;
        }
        // 显示
        view.setImageMatrix(matrix);
        // Returning true consumes ACTION_DOWN, which is needed to keep receiving the move and
        // pointer events.
        return true;
    }

    /**
     * 计算两点之间的距离
     */
    static float spacing(MotionEvent event) {
        // Reads only pointers 0 and 1, so at least two pointers must be down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中心点
     */
    static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 获取屏幕截图
     */
    private Bitmap getBitmap() {
        // Captures the whole window rather than the photo bitmap, so the crop is what is drawn on
        // screen, at screen resolution.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 状态栏高度
        int statusBarHeights = rect.top;
        // createBitmap throws if the rectangle reaches past the captured window; clipview must
        // exist, so this path needs a completed capture with a nonzero aspect.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), clipview.getClipLeftMargin(), (clipview.getClipTopMargin() + statusBarHeights),
                clipview.getClipWidth(), clipview.getClipHeight());
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * android 6.0 权限问题 进行权限校验
     */
    public boolean isCameraPermission(Activity activity, int requestCode) {
        // Below API 23 permissions are granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= 23) {
            int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            // Only write and camera permissions are checked, but all three in the array are
            // requested; a false return means the answer arrives later in
            // onRequestPermissionsResult.
            if (writePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA_AND_STORAGE, requestCode);
                return false;
            }
        }
        return true;
    }
}
