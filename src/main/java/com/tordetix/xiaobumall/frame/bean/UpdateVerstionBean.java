/*
 * Version response: besides ReturnBean's status and error message, a nested data object carries
 * the version, download url, version type and information text, all kept as strings.
 */
package com.tordetix.xiaobumall.frame.bean;

/**
 * 版本信息
 */
public class UpdateVerstionBean extends ReturnBean {
    Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        String version;
        String url;
        String versiontype;
        String information;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getVersiontype() {
            return versiontype;
        }

        public String getInformation() {
            return information;
        }
    }
}
