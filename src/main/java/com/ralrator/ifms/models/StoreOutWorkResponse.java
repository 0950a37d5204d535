/*
 * Response model that carries one StoreOut in data, with Lombok-generated accessors.
 */
package com.ralrator.ifms.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StoreOutWorkResponse extends BaseModel {

    private StoreOut data;
}
