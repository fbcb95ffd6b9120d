package com.tordetix.xiaobumall.frame.bean;

/**
 * 打印订单信息
 */
public class OrderPrintBean {
}
