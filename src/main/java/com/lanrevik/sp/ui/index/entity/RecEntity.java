/*
 * A menu entry pairing a title with two drawable resource ids, plus a factory that builds the
 * fixed list of entries. getMoreData creates fresh objects each time, so callers may reorder or
 * edit the list it returns.
 */
package com.lanrevik.sp.ui.index.entity;

import com.lanrevik.sp.R;

import java.util.ArrayList;
import java.util.List;

public class RecEntity {

    /**
     * 标题
     */
    public String title;

    /**
     * A drawable resource id; every entry built in getMoreData passes the same id here and in
     * preImg.
     */
    public int notImg;

    public int preImg;

    public RecEntity(String title, int notImg, int preImg) {
        this.title = title;
        this.notImg = notImg;
        this.preImg = preImg;
    }

    /**
     * 更多数据
     */
    public static List<RecEntity> getMoreData() {
        // A new list is built on each call, so changes by one caller never reach another.
        List<RecEntity> datas = new ArrayList<>();
        datas.add(new RecEntity("公屏语音分享", R.mipmap.ic_liaotian, R.mipmap.ic_liaotian));
        datas.add(new RecEntity("我的勋章成就", R.mipmap.ic_xunzhang, R.mipmap.ic_xunzhang));
        datas.add(new RecEntity("点读设备管理", R.mipmap.ic_shebei, R.mipmap.ic_shebei));
        datas.add(new RecEntity("我的任务", R.mipmap.ic_renwu, R.mipmap.ic_renwu));
        datas.add(new RecEntity("游戏专区", R.mipmap.ic_youxi, R.mipmap.ic_youxi));
        datas.add(new RecEntity("教学辅导", R.mipmap.ic_help, R.mipmap.ic_help));
        datas.add(new RecEntity("教学辅导", R.mipmap.ic_help, R.mipmap.ic_help));
        datas.add(new RecEntity("教学辅导", R.mipmap.ic_help, R.mipmap.ic_help));
        datas.add(new RecEntity("教学辅导", R.mipmap.ic_help, R.mipmap.ic_help));
        return datas;
    }
}
