/*
 * Maps integer network error codes to display text. ERROR_NET (-1) is what NetResultCallBack
 * reports when a request fails without a response. getError scans the constants linearly and
 * returns null for an unknown code.
 */
package com.lanrevik.sp.module.retrofit;

public enum NetError {
    ERROR_NET(-1, "网络错误");//网络错误

    private int code;
    private String desc;

    NetError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    /**
     * Enum constants are process-wide singletons, so this changes the text for every caller using
     * that constant.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


    public static NetError getError(int code) {
        NetError[] error = NetError.values();
        for (int i = 0; i < error.length; i++) {
            if (error[i].getCode() == code) {
                return error[i];
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "NetError{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                "} " + super.toString();
    }
}
