package com.ralrator.ifms.models;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 应用版本信息（检查更新）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class Version extends BaseModel {
    /**
     * 最新版本号
     */
    private String version;
    /**
     * 安装包下载地址
     */
    private String url;
}
