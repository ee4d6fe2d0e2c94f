package com.lanrevik.sp.module.download;

/**
 * Describe 下载任务，按 id 区分
 */
public class DownObj {
    final String id;

    public DownObj(String id) {
        this.id = id;
    }
}
