/*
 * Keeps the logged-in user as a single process-wide instance, cached in memory and stored as JSON
 * under one key in the application's spUtils store. getUser restores the user lazily from storage,
 * setUser writes through to storage, and clear empties both.
 */
package com.ralrator.ifms.models;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ralrator.ifms.MyApplication;

/**
 * <p>Description: 登录单例类</p>
 */
public class UserSingle {

    private static UserSingle instance = null;

    private UserSingle() {
    }

    /**
     * Being synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized UserSingle getInstance() {
        if (instance == null) {
            instance = new UserSingle();
        }

        return instance;
    }

    private User user;


    String user_s = "user_json";

    public User getUser() {
        // Never returns null: with nothing stored, an empty User is created and cached.
        if(user==null){
            String json=SPStaticUtils.getString(user_s,MyApplication.getInstance().spUtils);
            if(!StringUtils.isEmpty(json)){
                user= JSONObject.parseObject(json,User.class);
            }else{
                user=new User();
            }
        }
        return user;
    }

    public void setUser(User user) {
        // A null user is not written, so storage keeps the old JSON and the next getUser reloads
        // it.
        if(user!=null){
            String json= GsonUtils.toJson(user);
            SPStaticUtils.put(user_s,json,MyApplication.getInstance().spUtils);
        }
        this.user = user;
    }

    public void clear() {
        this.user = null;
        SPStaticUtils.put(user_s,"",MyApplication.getInstance().spUtils);
    }
}
