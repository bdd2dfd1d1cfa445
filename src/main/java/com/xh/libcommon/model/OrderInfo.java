package com.xh.libcommon.model;

/**
 * 游戏下单信息
 */
public class OrderInfo {
    public String cpOrderId;
    public double price;
    public String goodsName;
    public String extraParams;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }
}
