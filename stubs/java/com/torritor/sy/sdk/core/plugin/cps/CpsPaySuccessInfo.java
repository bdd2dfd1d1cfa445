/* Stand-in for the publisher SDK core's pay event handed to CPS plugins (price in yuan). */
package com.torritor.sy.sdk.core.plugin.cps;

public class CpsPaySuccessInfo {
    private final Number price;
    private final String product;
    private final String productId;

    public CpsPaySuccessInfo(Number price, String product, String productId) {
        this.price = price;
        this.product = product;
        this.productId = productId;
    }

    public Number getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }
}
