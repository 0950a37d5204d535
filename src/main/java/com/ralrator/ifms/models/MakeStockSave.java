/*
 * Pairs one ERP code with the stock-in items to save; equality also covers BaseModel fields.
 */
package com.ralrator.ifms.models;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class MakeStockSave extends BaseModel {

  private String erpCode;
  private List<StoreInItem> storeInItemList;
}
