package com.tordetix.xiaobumall.frame.bean;

/**
 * 节日信息
 */
public class FestivalBean {
}
