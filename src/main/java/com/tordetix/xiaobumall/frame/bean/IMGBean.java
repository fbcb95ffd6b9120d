package com.tordetix.xiaobumall.frame.bean;

/**
 * 更换头像返回
 */
public class IMGBean extends ReturnBean {
}
