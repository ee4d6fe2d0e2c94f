/*
 * One firmware release entry with version, description and download address; it is Serializable so
 * it can be passed between screens.
 */
package com.lanrevik.sp.ui.index.dev.entity;

import java.io.Serializable;

/**
 * 固件版本 firmware/getUpdateList
 */
public class PenVersion implements Serializable {
    private String firmwareVersion;
    private String firmwareDescribe;
    private String firmwareUrl;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareDescribe() {
        return firmwareDescribe;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }
}
