/*
 * Runs a callback once, after a delay, on the Android main thread, through one shared instance.
 */
package com.rallevel.yzy.rxjava;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 延时一次，在主线程回调
 */
public class RxTimerUtil {
    private static final RxTimerUtil INSTANCE = new RxTimerUtil();

    public interface IRxNext {
        void doNext(long number);
    }

    public static RxTimerUtil getInstance() {
        return INSTANCE;
    }

    public void timer(long milliseconds, IRxNext next) {
        // Emits one value, 0, after the delay on RxJava's computation scheduler. observeOn moves
        // the doNext call to the main thread, and the subscription is not kept, so it cannot be
        // cancelled here.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next::doNext);
    }
}
