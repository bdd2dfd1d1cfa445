package com.xh.channel.bean;

import com.xh.sdk.bean.BaseBean;

/**
 * Answer of /api/partner/order: the order number, an optional encrypted Device, and the channel
 * SDK's pay parameters (partner_data).
 */
public class OrderBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public String device;
        public String my_order_no;
        public PartnerDataBean partner_data;

        public static class PartnerDataBean {
            public String gorder;
            public String serverID;
            public String serverName;
            public String roleID;
            public String roleLevel;
            public String roleVipLevel;
            public String roleName;
            public float money;
            public String rate;
            public String productDesc;
            public String productId;
            public String productName;
            public int productNumber;
            public String extension;
            public String notifyUrl;
        }
    }
}
