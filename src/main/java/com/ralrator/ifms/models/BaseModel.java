package com.ralrator.ifms.models;

import java.io.Serializable;

import lombok.Data;

/**
 * 所有实体的基类。Serializable，因为子类（OutWork、WasteStoreWorkInfo、ProduceInOut 等）作为 Intent
 * extra 传递，父类字段也需要一起序列化。这里只放子类调用方用到、而子类自己没有声明的公共字段；
 * 子类重复声明同名 String 字段时，Lombok 生成的子类访问器覆盖这里的访问器。
 */
@Data
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 创建者
     */
    private String createBy;
    /**
     * 创建人姓名
     */
    private String createName;
    /**
     * 创建时间（按服务端返回的文本原样保存）
     */
    private String createTime;
    /**
     * 备注
     */
    private String remark;
    /**
     * 工厂编码
     */
    private String factoryCode;
    /**
     * 工厂名称
     */
    private String factoryName;
}
