/*
 * Draws a row of rounded vertical bars whose heights jump between preset values, as an animated
 * display. onLayout fits as many bars as the width allows, capped at the number of height sets,
 * and centres the row horizontally. onDraw paints each bar centred on one horizontal line. start()
 * runs a worker thread that, every pointerSpeed ms, gives each bar one of its three preset heights
 * at random and posts a message so myHandler calls invalidate(). The bar list is shared by layout
 * and the worker under its own monitor, and the worker exits once myThread no longer points at it.
 */
package com.rallevel.yzy.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.rallevel.yzy.R;
import com.rallevel.yzy.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RecordView extends View {


    private Paint paint;


    private float pointerWidth;//指针每个小块的宽度
    private float pointerPadding;//指针每个小块之间的间距
    private int pointerColor = Color.RED;//指针颜色
    private int pointerNum;//指针块数
    private int pointerSpeed;//指针跳动速度
    /**
     * Bars in drawing order; layout refills it and the worker rewrites heights, both while holding
     * this list's monitor.
     */
    private List<Pointer> pointers;
    /**
     * Set by start() and cleared by stop(); while false the worker still changes heights but sends
     * no redraw message and does not advance its counter.
     */
    private boolean isPlaying = false;
    /**
     * Volatile so the worker sees stop() or start() replace it, which is what ends its loop.
     */
    private volatile Thread myThread;
    private static final int UPDATE_INTERVAL_TIME = 800;
    private int voice = 0;
    private float basePointY;//起始点y
    private float basePointX;//起始点x
    private float baseSurplus = 0;//基准间隙

    /**
     * Maps bar index to three candidate heights in pixels, for indexes 0 to 34; layout never
     * creates more bars than this map holds.
     */
    HashMap<Integer, List<Integer>> heightmap = new HashMap<>();

    public RecordView(Context context) {
        super(context);
        // The same defaults as a view from a layout without these attributes: 2 dp bars, 10 dp gaps, 800 ms.
        pointerWidth = DensityUtil.dip2px(getContext(), 2);
        pointerPadding = DensityUtil.dip2px(getContext(), 10);
        pointerSpeed = UPDATE_INTERVAL_TIME;
        init();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Width and padding are read as dp and turned into pixels; speed is the sleep in ms
        // between animation passes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.voiseViewAttr);
        pointerColor = typedArray.getColor(R.styleable.voiseViewAttr_pointer_color, Color.RED);
        pointerWidth = DensityUtil.dip2px(getContext(),typedArray.getFloat(R.styleable.voiseViewAttr_pointer_width, 2));
        pointerPadding = DensityUtil.dip2px(getContext(),typedArray.getFloat(R.styleable.voiseViewAttr_pointer_padding_width, 10));
        pointerSpeed = typedArray.getInt(R.styleable.voiseViewAttr_pointer_speed, UPDATE_INTERVAL_TIME);
        typedArray.recycle();

        init();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same attribute reading as the two-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.voiseViewAttr);
        pointerColor = typedArray.getColor(R.styleable.voiseViewAttr_pointer_color, Color.RED);
        pointerWidth = DensityUtil.dip2px(getContext(),typedArray.getFloat(R.styleable.voiseViewAttr_pointer_width, 2));
        pointerPadding = DensityUtil.dip2px(getContext(),typedArray.getFloat(R.styleable.voiseViewAttr_pointer_padding_width, 10));
        pointerSpeed = typedArray.getInt(R.styleable.voiseViewAttr_pointer_speed, UPDATE_INTERVAL_TIME);
        typedArray.recycle();

        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // pointerColor is copied into the paint once here; changing the field afterwards does not
        // recolour the bars.
        paint.setColor(pointerColor);
        pointers = new ArrayList<>();

        // A bar starts at the first value of its set, and the worker later picks any of the three.
        initHeightMap(0,40,80,100);
        initHeightMap(1,60,100,140);
        initHeightMap(2,80,120,160);
        initHeightMap(3,100,140,90);
        initHeightMap(4,140,180,120);
        initHeightMap(5,100,140,300);
        initHeightMap(6,180,120,80);
        initHeightMap(7,60,100,70);
        initHeightMap(8,300,350,150);
        initHeightMap(9,40,60,120);
        initHeightMap(10,100,200,160);
        initHeightMap(11,140,300,50);
        initHeightMap(12,100,150,210);
        initHeightMap(13,160,180,100);
        initHeightMap(14,300,100,60);
        initHeightMap(15,140,200,40);
        initHeightMap(16,100,300,180);
        initHeightMap(17,280,100,140);
        initHeightMap(18,40,200,300);
        initHeightMap(19,120,190,50);
        initHeightMap(20,80,250,90);
        initHeightMap(21,140,100,50);
        initHeightMap(22,60,280,300);
        initHeightMap(23,100,300,100);
        initHeightMap(24,120,50,160);
        initHeightMap(25,40,250,120);
        initHeightMap(26,120,40,100);
        initHeightMap(27,140,160,40);
        initHeightMap(28,100,120,180);
        initHeightMap(29,40,80,120);
        initHeightMap(30,80,300,100);
        initHeightMap(31,300,80,100);
        initHeightMap(32,60,180,140);
        initHeightMap(33,80,120,160);
        initHeightMap(34,100,140,90);




    }

    /**
     * Stores the three heights for bar num as a new list, replacing any earlier entry for that
     * index.
     */
    public void initHeightMap(int num , int First, int Second, int Thrid) {
        List<Integer> item = new ArrayList<>();
        item.add(First);
        item.add(Second);
        item.add(Thrid);
        heightmap.put(num, item);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bottom of the content area; onDraw halves it to get the centre line of the bars.
        basePointY = (getHeight() - getPaddingBottom());
        Random random = new Random();

        float allPaddingWidth = (getWidth() - getPaddingLeft() - getPaddingRight());
        // Fits n bars and n+1 gaps into the content width: for 300 px, 4 px bars and 20 px gaps,
        // (300-20)/24 = 11.6, so 11 bars.
        pointerNum = (int) ((allPaddingWidth - pointerPadding) / (pointerWidth + pointerPadding));
        // The worker thread walks the same list, so it is refilled under its lock.
        synchronized (pointers) {
            pointers.clear();
            for (int i = 0; i < pointerNum; i++) {
                // Bars past the last heightmap index are left out, so every list entry has heights
                // for the worker to pick from.
                if (i < heightmap.size())
                {
                    pointers.add(new Pointer(heightmap.get(i).get(0)));
                }
            }
        }

        // Width left after bars and gaps: in the example, 300 - 11*4 - 12*20 = 16, so each side
        // gets 8 px and the row is centred.
        float allSurplusWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) - pointerWidth * pointerNum - (pointerNum + 1) * pointerPadding;
        if (allSurplusWidth > 0) {
            baseSurplus = allSurplusWidth / 2;
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame starts at the left padding plus the centring margin and one gap, then steps
        // by one bar plus one gap.
        basePointX = 0 + getPaddingLeft()  + baseSurplus + pointerPadding;
        for (int i = 0; i < pointers.size(); i++) {
            // A bar is its height plus 10 px tall, centred on basePointY/2: with basePointY 400
            // and height 80 it spans 155 to 245.
            RectF barRect = new RectF(basePointX, basePointY / 2 - pointers.get(i).getHeight() / 2-5, basePointX + pointerWidth,
                    basePointY / 2 + pointers.get(i).getHeight() /2+5);// 设置个新的长方形
            canvas.drawRoundRect(barRect, 5, 5, paint);//第二个参数是x半径，第三个参数是y半径
            basePointX += pointerPadding + pointerWidth;
        }


    }

    /**
     * Starts a worker thread that sends redraws until stop(); a start after a stop starts a new one.
     */
    public void start() {
        // Repeated calls while playing do nothing.
        if (!isPlaying) {
            // After stop() the reference is already null, so a new thread starts even if the old
            // one is still sleeping; the old one exits when it wakes.
            if (myThread == null) {
                myThread = new Thread(new MyRunnable());
                myThread.start();
            }
            isPlaying = true;
        }
    }

    public class MyRunnable implements Runnable {

        @Override
        public void run() {
            // Runs until stop() or a later start() gives the view another thread.
            for (float i = 0; i < Integer.MAX_VALUE && myThread == Thread.currentThread(); ) {
                try {
                    synchronized (pointers) {
                        // Each bar gets one of its three heights; j always has an entry because
                        // layout only creates bars up to the map's size.
                        for (int j = 0; j < pointers.size(); j++) {
                            double a = Math.abs(Math.sin(j+i));

                            // Math.random()*3 truncated gives 0, 1 or 2.
                            int b = (int)(Math.random()*3);
                            pointers.get(j).setHeight(heightmap.get(j).get(b));

                        }
                    }

                    // The pause follows the height change, so the first redraw message comes one
                    // pointerSpeed interval after start().
                    Thread.sleep(pointerSpeed);
                    if (isPlaying){
                        // The worker must not touch the view, so it sends a message that myHandler
                        // handles on its own thread.
                        myHandler.sendEmptyMessage(0);

                        i+=0.1;


                    }


                } catch (InterruptedException e) {
                    // An interrupt only prints the trace; the loop then checks myThread and goes
                    // on or ends.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Redraws once, using the heights from the last pass. The worker thread ends after its sleep.
     */
    public void stop() {
        isPlaying = false;
        myThread = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: its worker thread ends with it.
        stop();
    }

    public boolean playStatus() {
        return isPlaying;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public void setVoice(int voice) {
        this.voice = voice;
        // Only the lower bound is enforced; any positive value is kept as given.
        if (voice < 0) {
            this.voice = 0;
        }
    }

    //entity class
    public class Pointer {
        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        /**
         * Height in pixels, written by the worker and read by onDraw, which adds 10 to it.
         */
        private float height = 0;

        public Pointer(float height) {
            this.height = height;
        }
    }
}
