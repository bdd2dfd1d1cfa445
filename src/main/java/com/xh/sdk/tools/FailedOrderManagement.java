/*
 * Stores payment orders whose outcome is still open and re-checks them with the server on a timer.
 * Each order is kept as Gson JSON in SpUtils under the key prefix plus its my_order_no. Every
 * three minutes checkOrder reads the stored orders back, and doCheck sends each one to
 * HttpApi.checkOrder. A confirmed order is reported to statistics and deleted. A failed or
 * unconfirmed check raises its count and saves it again, and a count of 3 or more gets the order
 * deleted on the next scan.
 */
package com.xh.sdk.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PluginUtils;
import com.xh.libcommon.tools.SpUtils;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FailedOrderManagement
{
    public static  FailedOrderManagement failedOrderManagement;

    /**
     * 1000 * 60 * 3 = 180000 ms, so scans run three minutes apart.
     */
    long interval = 1000*60*3;

    /**
     * Marks order entries among all SpUtils keys; the full key is this prefix plus my_order_no.
     */
    public static String orderTarget = "XHOrder_";

    private static Timer timer;

    public static FailedOrderManagement getInstance()
    {
        if(failedOrderManagement == null)
        {
            synchronized (FailedOrderManagement.class)
            {
                if(failedOrderManagement == null)
                {
                    failedOrderManagement = new FailedOrderManagement();
                    timer = new Timer();
                }
            }
        }
        return failedOrderManagement;
    }

    public void addErroOrder(OrderBean orderBean)
    {
        if(orderBean == null)
        {
            return;
        }

        boolean find = false;

        // An order that is already stored is left as it is, so adding it again does not reset its
        // retry count.
        Map<String, ?> map = SpUtils.getAll();

        Set<String> keySet = map.keySet();

        for (String key : keySet)
        {
            System.out.println("Key: " + key);

            if(key.equals(orderTarget+orderBean.data.my_order_no))
            {
                find = true;
            }
        }

        if(find)
        {
            return;
        }

        addOrder(orderBean);
    }

    public void addOrder(OrderBean orderBean)
    {
        if(orderBean == null)
        {
            return;
        }
        String json = new Gson().toJson(orderBean);
        // Overwrites any entry with the same order number, which is how doCheck saves an
        // incremented count.
        SpUtils.putValue(orderTarget+orderBean.data.my_order_no, json);
    }

    public void checkOrder()
    {
        List<String> list = new ArrayList<>();
        Map<String, ?> map = SpUtils.getAll();
        Set<String> keySet = map.keySet();

        for (String key : keySet)
        {
            System.out.println("Key: " + key);
            // Uses contains, not startsWith, so any key holding the prefix anywhere is treated as
            // an order.
            if(key.contains(orderTarget))
            {
                String s = (String) SpUtils.getValue(key, "");
                if(TextUtils.isEmpty(s))
                {
                    continue;
                }
                OrderBean orderBean = new Gson().fromJson(s, OrderBean.class);
                // Starting from count 0, three failed checks raise the count to 3 and the next
                // scan deletes the order, so such an order is checked at most three times.
                if(orderBean.data.count>=3)
                {
                    removeOrder(orderBean);
                    continue;
                }
                list.add(key);
            }
        }

        if(list.size() == 0)
        {
            return;
        }

        for (int i=0;i<list.size();i++)
        {
            String key = list.get(i);
            // The second pass reads each value again and skips any entry that is now empty.
            String s = (String) SpUtils.getValue(key, "");
            if(TextUtils.isEmpty(s))
            {
                continue;
            }

            OrderBean orderBean = new Gson().fromJson(s, OrderBean.class);

            LogUtil.openLog("pay failed order =====>"+orderBean.toString());

            doCheck(orderBean);
        }
    }

    public void doCheck(final OrderBean orderBean)
    {
        HttpApi.checkOrder(new CallBack<CheckOrderBean>() {
            @Override
            public void onSuccess(CheckOrderBean checkOrderBean)
            {
                // play == 1 is treated as paid. The payment is reported only when a statistics
                // plugin is present, but the entry is removed either way.
                if(checkOrderBean!=null && checkOrderBean.data.play == 1)
                {
                    IStatistics iStatistics = PluginUtils.getInstance().getiStatistics();
                    if(iStatistics!=null)
                    {
                        iStatistics.setPayment("","","",orderBean.data.price);

                        HttpApi.behaviorReporting(null,"pay",new Gson().toJson(orderBean));
                    }

                    removeOrder(orderBean);
                }else {
                    // The order captured by the callback is incremented and rewritten, so each
                    // unconfirmed check uses up one retry.
                    orderBean.data.count++;
                    addOrder(orderBean);
                }
            }

            @Override
            public void onError(String msg)
            {
                orderBean.data.count++;
                addOrder(orderBean);
            }
        },orderBean.data.my_order_no);
    }

    public void removeOrder(OrderBean orderBean)
    {
        SpUtils.remove(orderTarget + orderBean.data.my_order_no);
    }

    public void star()
    {
        if(timer == null)
        {
            timer = new Timer();
        }
        // The first run starts with no delay, and checkOrder then runs on the Timer's background
        // thread. Each call of star schedules one more task on the same timer.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                checkOrder();
            }
        },0,interval);
    }

    public void stop()
    {
        if(timer == null)
            return;
        // A cancelled Timer cannot be scheduled again, so it is dropped and star creates a new
        // one.
        timer.cancel();
        timer = null;
    }

}
