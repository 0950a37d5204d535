/*
 * Builds JSON request bodies with fastjson: the caller's object is wrapped under "param",
 * optionally alongside a token, and paging info can be attached to it. It also holds a rounded
 * BigDecimal subtraction.
 */
package com.ralrator.ifms.utils;

import com.alibaba.fastjson.JSONObject;
import com.ralrator.ifms.models.User;
import com.ralrator.ifms.models.UserSingle;

import java.math.BigDecimal;

public class MyHttpUtil {

    public static JSONObject getJsonObj(JSONObject jsonObject) {
        return getJsonObjWithToken(null, jsonObject);
    }


    /**
     * A non-null token is written under both "token" and "loginName"; with null only "param" is
     * present.
     */
    public static JSONObject getJsonObjWithToken(String token, JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        result.put("param", jsonObject);
        if (token != null) {
            result.put("token", token);
            result.put("loginName", token);
        }
        return result;
    }

    /**
     * 包装json对象，加载账号和账号头
     * @param jsonObject
     * @return
     */
    public static JSONObject getJsonObjWithLogin(JSONObject jsonObject) {
        // The token comes from the current user in UserSingle; with no user the result carries
        // only "param".
        JSONObject result = new JSONObject();
        User user =UserSingle.getInstance().getUser();
        if (user != null) {
            result.put("token", user.getAppToken());
        }
        result.put("param", jsonObject);
        return result;
    }

    /**
     * 包装分页数和条数
     * @param jsonObject
     * @param pageNum 分页数
     * @return
     */
    public static JSONObject getJsonObjWithPage(JSONObject jsonObject, int pageNum) {
        // Mutates and returns the object passed in rather than a copy, adding "pageInfo" with the
        // given page number and a fixed page size of 20.
        JSONObject result = new JSONObject();
        result.put("pageNum", pageNum);
        //默认条数
        result.put("pageSize", 20);
        jsonObject.put("pageInfo", result);
        return jsonObject;
    }

    /**
     * 计算减少后需要发送的值
     * @param total 总值
     * @param modify 修改后的值
     * @return total - modify
     */
    public static BigDecimal decrease(BigDecimal total, BigDecimal modify) {
        // Rounds the difference to 3 decimals, half up: 5.1236 − 2 gives 3.1236, which becomes
        // 3.124.
        return total.subtract(modify).setScale(3, BigDecimal.ROUND_HALF_UP);
    }

}
