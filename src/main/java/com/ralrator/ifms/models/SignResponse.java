package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 签名图片上传结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class SignResponse extends BaseModel {
    /**
     * 上传后的文件路径
     */
    private String path;
}
