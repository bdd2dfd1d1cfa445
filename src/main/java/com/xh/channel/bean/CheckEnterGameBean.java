package com.xh.channel.bean;

import com.xh.sdk.bean.BaseBean;

/**
 * Answer of /api/partner/special/checkEnterGame (code and msg only).
 */
public class CheckEnterGameBean extends BaseBean {
}
