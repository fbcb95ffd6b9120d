/*
 * Declares the subscribe and unsubscribe pair a presenter exposes.
 */
package com.tordetix.xiaobumall.frame.util.swipeBack;

public interface BasePresenter {
    /**
     * 订阅
     */
    void subscribe();

    /**
     * 取消订阅
     */
    void unsubscribe();
}
