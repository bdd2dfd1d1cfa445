/* Stand-in for the publisher SDK core's ad pay-report answer; only the order the CPS plugins get. */
package com.torritor.sy.sdk.core.http.entity;

public class AdSDKPayReportResp {

    public static class BaseOrderInfo {
        private int money;
        private String goods_name;
        private String goods_id;
        private String order_sn;

        public BaseOrderInfo(String order_sn, String goods_id, String goods_name, int money) {
            this.order_sn = order_sn;
            this.goods_id = goods_id;
            this.goods_name = goods_name;
            this.money = money;
        }

        /** In fen. */
        public int getMoney() {
            return money;
        }

        public String getGoods_name() {
            return goods_name;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getOrder_sn() {
            return order_sn;
        }
    }
}
