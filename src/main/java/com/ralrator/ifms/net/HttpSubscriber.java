/*
 * Base RxJava subscriber for network calls that turns failures into long toasts, while subclasses
 * implement onNext. Before the stream starts it warns when no network is connected, but it does
 * not cancel the subscription. On error, an HttpErrorException shows the server's own message,
 * timeouts and socket errors show fixed warnings, and anything else shows its exception message.
 */
package com.ralrator.ifms.net;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.net.SocketException;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;

public abstract class HttpSubscriber<T> extends Subscriber<T> {

    @Override
    public void onStart() {
        super.onStart();
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong("请连接网络或稍后重试...");
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpErrorException) {
            ToastUtils.showLong(((HttpErrorException) e).getMsg());
        } else if (e instanceof TimeoutException) {
            ToastUtils.showLong("网络不给力");
        } else if (e instanceof SocketException) {
            ToastUtils.showLong("网络不给力！");
        } else{
            ToastUtils.showLong(e.getMessage());
        }
    }
}
