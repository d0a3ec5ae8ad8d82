/*
 * Base RxJava observer for API calls. Subclasses must supply onSubscribed and onFinish, which the
 * final onSubscribe and onComplete forward to. onNext does nothing unless overridden, and onError
 * only logs.
 */
package com.tencent.aisee.proguard;

import com.tencent.mobilebase.android.log.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one API call; ApiClient delivers to it on the main thread.
 */
public abstract class ApiObserver<T> implements Observer<T> {

    public abstract void onSubscribed(Disposable disposable);

    public abstract void onFinish();

    @Override
    public final void onSubscribe(Disposable d) {
        onSubscribed(d);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // The error is only logged under the tag AiSee and is not rethrown. Under RxJava's
        // contract, onComplete, and so onFinish, does not follow an error.
        Log.error("AiSee", "request failed: " + e);
    }

    @Override
    public final void onComplete() {
        onFinish();
    }
}
