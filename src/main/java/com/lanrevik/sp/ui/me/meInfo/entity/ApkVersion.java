/*
 * Holds the version string, description and download address of the newest installation package.
 */
package com.lanrevik.sp.ui.me.meInfo.entity;

/**
 * 最新的安装包（apk/getLast）
 */
public class ApkVersion {

    private String apkVersion;
    private String apkDescribe;
    private String apkUrl;

    public String getApkVersion() {
        return apkVersion;
    }

    public String getApkDescribe() {
        return apkDescribe;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    @Override
    public String toString() {
        // Lists only the version and download address and leaves out the description text.
        return "ApkVersion{apkVersion='" + apkVersion + "', apkUrl='" + apkUrl + "'}";
    }
}
