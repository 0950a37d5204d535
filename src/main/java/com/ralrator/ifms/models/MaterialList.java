/*
 * Wraps a list of produce items in its data field, with generated accessors.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MaterialList extends BaseModel {
  private List<ProduceItem> data;
}
