/*
 * Holds one date string with a top and a bottom file path, all set by the constructor and read
 * through getters.
 */
package com.tordetix.xiaobumall.frame.bean;

public class FestivalLocalBean {
    /**
     * The fields have package access, so classes in this package can change them even though no
     * setters exist.
     */
    String date;
    String topFilePath;
    String bottomFilePath;

    public FestivalLocalBean(String date, String topFilePath, String bottomFilePath) {
        this.date = date;
        this.topFilePath = topFilePath;
        this.bottomFilePath = bottomFilePath;
    }

    public String getDate() {
        return date;
    }

    public String getTopFilePath() {
        return topFilePath;
    }

    public String getBottomFilePath() {
        return bottomFilePath;
    }
}
