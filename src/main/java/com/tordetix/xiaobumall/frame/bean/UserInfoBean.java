/*
 * User info response: on top of ReturnBean's fields, a nested data object carries uid, level,
 * username, real name, avatar image and upsite. All are strings and can only be read through
 * getters.
 */
package com.tordetix.xiaobumall.frame.bean;

/**
 * 用户信息
 */
public class UserInfoBean extends ReturnBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String uid;
        String level;
        String username;
        String realname;
        String userimg;
        String upsite;

        public String getUid() {
            return uid;
        }

        public String getLevel() {
            return level;
        }

        public String getUsername() {
            return username;
        }

        public String getRealname() {
            return realname;
        }

        public String getUserimg() {
            return userimg;
        }

        public String getUpsite() {
            return upsite;
        }
    }
}
