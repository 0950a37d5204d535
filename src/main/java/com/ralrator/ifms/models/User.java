package com.ralrator.ifms.models;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录用户。登录接口返回后由 UserSingle 保存（Gson 写入、fastjson 读回）；appToken 作为请求头 token 发送。
 * 不继承 BaseModel：factoryCode、factoryName 在这里自己声明，父子类同名字段会让 Gson 序列化抛异常。
 */
@Data
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 接口令牌
     */
    private String appToken;
    /**
     * 用户 id（调用方用 Long.valueOf 解析）
     */
    private String userId;
    private String loginName;
    private String userName;
    private String deptName;
    /**
     * 所属工厂
     */
    private String factoryId;
    private String factoryCode;
    private String factoryName;
    /**
     * 所属部门
     */
    private Dept dept;
}
