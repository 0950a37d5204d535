/*
 * Response model whose payload is a list of ProduceItem records, kept in data on top of BaseModel.
 */
package com.ralrator.ifms.models;

import java.util.List;

public class AcquisitionItem extends BaseModel{
    private List<ProduceItem> data;

    public List<ProduceItem> getData() {
        return data;
    }

    public void setData(List<ProduceItem> data) {
        this.data = data;
    }
}
