/*
 * Lombok data holder for one outgoing material line, whose outTakeList holds its
 * WasteStoreWorkInfo records.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WasteStoreOutItem extends BaseModel {

    private String materialNum;
    private String materialType;
    private String id;
    /**
     * Primitive int, so it defaults to 0 when never set.
     */
    private int tobeTookNum;
    private String materialId;
    private String linkId;
    private String materialUnit;
    private String outId;
    private String materialName;
    private String poseStatus;
    private String takeStatus;
    private List<WasteStoreWorkInfo> outTakeList;

}
