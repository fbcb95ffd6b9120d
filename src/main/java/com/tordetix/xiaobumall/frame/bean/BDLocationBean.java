package com.tordetix.xiaobumall.frame.bean;

/**
 * 鹰眼服务注册返回
 */
public class BDLocationBean extends ReturnBean {
}
