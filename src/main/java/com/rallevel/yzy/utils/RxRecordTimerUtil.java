/*
 * Repeating timer that calls back on the main thread; only one interval runs at a time in the
 * shared instance.
 */
package com.rallevel.yzy.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 录音计时：按间隔在主线程回调，cancel 停止
 */
public class RxRecordTimerUtil {
    private static final RxRecordTimerUtil INSTANCE = new RxRecordTimerUtil();
    /**
     * The single running subscription, shared by every caller of the singleton.
     */
    private Disposable disposable;

    public interface IRxNext {
        void doNext(long number);
    }

    public static RxRecordTimerUtil getInstance() {
        return INSTANCE;
    }

    public void interval(long milliseconds, IRxNext next) {
        // A new call stops the previous interval first, so two timers never run at once.
        cancel();
        // Emits 0, 1, 2, ... with the first tick after one full period, not right away.
        disposable = Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next::doNext);
    }

    public void cancel() {
        // Disposing twice is harmless, but the check skips work when nothing is running.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
