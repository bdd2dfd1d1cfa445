package com.xh.sdk.bean;

/**
 * Answer of HttpApi.scrollingNews; only code and msg are read.
 */
public class ScrollingNewsBean extends BaseBean {
}
