/*
 * Response holding a list of items, each carrying an account balance as text.
 */
package com.tordetix.xiaobumall.frame.bean;

import java.util.List;

/**
 * 账户余额
 */
public class BalanceBean extends ReturnBean {
    List<Item> data;

    public List<Item> getData() {
        return data;
    }

    public static class Item {
        String balance;

        public String getBalance() {
            return balance;
        }
    }
}
