/*
 * Serializable Lombok data holder for one work record, linked to an outgoing material through
 * outId and materialId.
 */
package com.ralrator.ifms.models;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WasteStoreWorkInfo extends BaseModel implements Serializable {

    private String id;
    private String outId;
    private String workNum;
    private String workJnum;
    private String ware;
    private String delivery;
    private String materialId;
    private String materialName;
    private String materialUnit;
    /**
     * Unlike WasteStoreOutItem, this count is a String.
     */
    private String tobeTookNum;

}
