/*
 * Singleton, built lazily by the holder class on the first getDefault(), that holds one Observable
 * emitting a single empty string. The Observable subscribes on the io scheduler and is observed on
 * the Android main thread, so a consumer passed to toMainThread runs on the main thread after a
 * hop through io.
 */
package com.rallevel.yzy.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxMainThreadUtils {
    public static RxMainThreadUtils getDefault() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final RxMainThreadUtils INSTANCE = new RxMainThreadUtils();
    }


    private Observable observable;

    @SuppressWarnings("unchecked")
    private RxMainThreadUtils() {
        observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                e.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    public void toMainThread(Consumer consumer) {
        // Each call subscribes again, so the string is emitted anew and this consumer is called
        // once on the main thread.
        observable.subscribe(consumer);
    }
}
