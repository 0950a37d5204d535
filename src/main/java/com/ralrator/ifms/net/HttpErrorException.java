/*
 * Unchecked exception carrying a status code and a message; the message also goes to the
 * superclass, so getMessage matches getMsg.
 */
package com.ralrator.ifms.net;

/**
 * 服务器返回的状态不是期望值时抛出；非受检异常，经 Rx 链传给订阅者的 onError。
 */
public class HttpErrorException extends RuntimeException {
    private final int status;
    private final String msg;

    public HttpErrorException(int status, String msg) {
        super(msg);
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
