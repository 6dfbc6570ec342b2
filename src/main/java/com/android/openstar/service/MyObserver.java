/*
 * RxJava observer that turns every outcome of a request into one of two callbacks: onSuccess(T)
 * for good results and onError(String) for a readable message. onNext filters server results by
 * their code, and onError(Throwable) maps HTTP, network and JSON parsing failures to text before
 * delegating.
 */
package com.android.openstar.service;

import com.android.openstar.model.ServiceResult;
import com.google.gson.JsonParseException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 请求结果的观察者：code 为 1 的结果交给 onSuccess，其他结果和网络错误交给 onError(String)
 */
public abstract class MyObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Only ServiceResult values are checked, and any other T goes straight to onSuccess. Code
        // 1 means success, so a result with code 0 or 2 sends the server's msg to onError instead.
        if (t instanceof ServiceResult && ((ServiceResult) t).getCode() != 1) {
            onError(((ServiceResult) t).getMsg());
        } else {
            onSuccess(t);
        }
    }

    public abstract void onSuccess(T t);

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            // Example: a 500 response becomes the server-error text with "(500)" appended.
            onError("服务器错误(" + ((HttpException) e).code() + ")");
        } else if (e instanceof IOException) {
            onError("网络连接失败，请检查网络");
        } else if (e instanceof JsonParseException) {
            onError("数据解析错误");
        } else {
            // String.valueOf turns a null message into the text "null" rather than passing null
            // on.
            onError(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Empty by default, so a subclass that does not override it drops errors silently.
     */
    public void onError(String message) {
    }

    @Override
    public void onComplete() {
    }
}
