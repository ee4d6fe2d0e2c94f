package com.lanrevik.sp.module.enums;

/**
 * Describe 下载类型
 */
public enum DownloadType {
    BNL,
}
