package com.xh.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.view.WebViewBase;

/**
 * Pay dialog: shows the goods and price of SDKManager's current order, places the order with
 * /api/my/order and opens the server's cashier page for it. DialogManager checks the order when
 * this dialog closes, so without a placed order it closes without that check.
 */
public class DealDialog extends BaseDialog {
    private OrderBean orderBean;
    private WebViewBase wb_pay;
    private int xh_close_id;

    public DealDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "xh_dialog_deal");
    }

    @Override
    protected void initView() {
        OrderInfo orderInfo = SDKManager.getInstance().getOrderInfo();
        ((TextView) findViewById(ResourcesUtil.getIdId(getContext(), "tv_goods_name"))).setText(orderInfo.goodsName);
        ((TextView) findViewById(ResourcesUtil.getIdId(getContext(), "tv_price"))).setText("￥" + orderInfo.price);
        wb_pay = findViewById(ResourcesUtil.getIdId(getContext(), "wb_pay"));
        wb_pay.getSettings().setJavaScriptEnabled(true);
        xh_close_id = ResourcesUtil.getIdId(getContext(), "xh_close");
        setCloseVisibility(true);
    }

    @Override
    protected void initData() {
        HttpApi.payOrder(new CallBack<OrderBean>() {
            @Override
            public void onSuccess(OrderBean bean) {
                if (bean != null && bean.code == SDKConstants.Codes.success && bean.data != null) {
                    orderBean = bean;
                    wb_pay.loadUrl(bean.data.pay_url);
                } else {
                    showShort(bean == null ? "" : bean.getMsg());
                    close();
                }
            }

            @Override
            public void onError(String msg) {
                networkConnectionFailed();
                close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (viewId == xh_close_id) {
            close();
        }
    }

    private void close() {
        if (orderBean == null) {
            setOnDismissListener(null);
        }
        dismiss();
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }
}
