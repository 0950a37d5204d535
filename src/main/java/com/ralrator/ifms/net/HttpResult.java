/*
 * Models a server reply: a status code, a message, and the payload serialized under the key data.
 */
package com.ralrator.ifms.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HttpResult implements Serializable {

    @SerializedName("data")
    public String response;

    //错误ID
    public int status;

    //错误msg
    public String msg;
}
