/*
 * Lombok data holder for a team, whose equality compares its five fields.
 */
package com.ralrator.ifms.models;

import lombok.Data;

@Data
public class WorkCompany {

    private String teamId;
    private String teamCode;
    private String teamName;
    private String factoryCode;
    private String status;

}
