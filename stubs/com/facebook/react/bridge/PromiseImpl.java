// Stand-in for React Native's PromiseImpl: settles once (later calls are ignored). resolve(v)
// calls resolve.invoke(v); a rejection calls reject.invoke(code, message), code "EUNSPECIFIED"
// when none is given (message of a Throwable).
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private static final String ERROR_DEFAULT_CODE = "EUNSPECIFIED";
    private Callback mResolve;
    private Callback mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(Object value) {
        Callback resolve;
        synchronized (this) {
            resolve = mResolve;
            mResolve = mReject = null;
        }
        if (resolve != null) {
            resolve.invoke(value);
        }
    }

    @Override
    public void reject(String message) {
        reject(ERROR_DEFAULT_CODE, message);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(ERROR_DEFAULT_CODE, throwable.getMessage());
    }

    @Override
    public void reject(String code, String message) {
        Callback reject;
        synchronized (this) {
            reject = mReject;
            mResolve = mReject = null;
        }
        if (reject != null) {
            reject.invoke(code, message);
        }
    }
}
