/*
 * Lombok-generated data holder for one recipient produce record, with no logic of its own. Most
 * organisational and status fields come as a code paired with a display-name field, and two lists
 * of RecipientProduceItem hold the record's lines.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RecipientProduce extends BaseModel{
    private String erpId;

    private String id;

    private String company;

    private String companyName;

    private String placeDept;

    private String placeDeptName;

    private String bdWorkshop;

    private String bdWorkshopName;

    private String bdTeam;

    private String bdTeamName;

    private String bdLine;

    private String bdLineName;

    private String serviceType;

    private String serviceTypeName;

    private String orderStatus;

    private String orderStatusName;

    private String sourceSys;

    private String openFlag;

    private String place;

    private String placeName;

    private String auditUser;

    private String auditUserName;

    private List<RecipientProduceItem> recipientItemList;

    private List<RecipientProduceItem> outtakeList;
}
