/*
 * Shared response fields; Activity_Sign treats status 0 as success and shows errmsg for any other
 * status.
 */
package com.tordetix.xiaobumall.frame.bean;

/**
 * 通用接口返回
 */
public class ReturnBean {
    int status;
    String errmsg;

    public int getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
