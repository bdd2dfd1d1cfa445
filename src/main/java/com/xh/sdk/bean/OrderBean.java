package com.xh.sdk.bean;

/**
 * Answer of /api/my/order. price and count are filled on the client for the failed-order record;
 * pay_url is the server's cashier page for the order.
 */
public class OrderBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public String my_order_no;
        public String pay_url;
        public double price;
        public int count;
    }
}
