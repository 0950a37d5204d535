/*
 * Response model whose payload is a single ProduceOrderInfo, kept in data on top of BaseModel.
 */
package com.ralrator.ifms.models;

public class Acquisition extends BaseModel{
    private ProduceOrderInfo data;

    public ProduceOrderInfo getData() {
        return data;
    }

    public void setData(ProduceOrderInfo data) {
        this.data = data;
    }

}
