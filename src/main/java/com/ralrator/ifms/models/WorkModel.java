/*
 * Plain Lombok @Data bean holding three string values with generated accessors.
 */
package com.ralrator.ifms.models;

import lombok.Data;

@Data
public class WorkModel {
    private String rateName;
    private String rateValue;
    private String rateNum;
}
