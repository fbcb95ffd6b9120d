/*
 * Login response that adds, on top of ReturnBean's status and error message, a nested data object
 * holding the username and token as strings.
 */
package com.tordetix.xiaobumall.frame.bean;

/**
 * 登录返回
 */
public class LoginBean extends ReturnBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String username;
        String token;

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }
    }
}
