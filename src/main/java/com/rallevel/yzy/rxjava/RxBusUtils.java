/*
 * Process-wide event bus. post pushes an event to all current subscribers, and toObservable gives
 * a stream filtered by class. Subscribers only see events posted after they subscribe.
 */
package com.rallevel.yzy.rxjava;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线（PublishSubject）：post 发送，toObservable 按类型订阅
 */
public class RxBusUtils {
    public static RxBusUtils getDefault() {
        return Holder.BUS;
    }

    /**
     * The holder class creates the bus the first time getDefault runs; JVM class initialisation
     * makes this thread-safe.
     */
    private static class Holder {
        private static final RxBusUtils BUS = new RxBusUtils();
    }

    /**
     * toSerialized lets post be called from several threads without overlapping onNext calls.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType uses instanceof, so subclasses of type are delivered too.
        return bus.ofType(type);
    }
}
