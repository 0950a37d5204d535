/*
 * Carries one scan submission: an order detail id, a total count as text and the scanned QR code
 * entries, with hand-written accessors and no equality override.
 */
package com.ralrator.ifms.models;

import java.util.List;

public class ParamsScanSave {

  /**
   * The field starts in uppercase, but its accessors use the usual getOrderDetailId and
   * setOrderDetailId names.
   */
  private String OrderDetailId;
  private String allNum;

  private List<ScanCode> qrCodes;

  public String getOrderDetailId() {
    return OrderDetailId;
  }

  public void setOrderDetailId(String orderDetailId) {
    OrderDetailId = orderDetailId;
  }

  public List<ScanCode> getQrCodes() {
    return qrCodes;
  }

  public void setQrCodes(List<ScanCode> qrCodes) {
    this.qrCodes = qrCodes;
  }

  public String getAllNum() {
    return allNum;
  }

  public void setAllNum(String allNum) {
    this.allNum = allNum;
  }
}
