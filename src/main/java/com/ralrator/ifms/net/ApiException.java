/*
 * Checked exception that carries only a message and extends Throwable directly rather than
 * Exception.
 */
package com.ralrator.ifms.net;

public class ApiException extends Throwable {
    public ApiException(String msg){
        super(msg);
    }
}
