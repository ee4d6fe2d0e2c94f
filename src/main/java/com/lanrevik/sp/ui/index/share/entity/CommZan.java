/*
 * Comments and likes of one share, held as two lists of nested types. Each comment carries its id,
 * author id, avatar, nickname, text and time, while a like carries only the id of the user who
 * gave it. Both lists are null unless the parser fills them.
 */
package com.lanrevik.sp.ui.index.share.entity;

import java.util.List;

/**
 * 分享的评论和点赞
 */
public class CommZan {
    private List<CommentsBean> comments;
    private List<SurpportsBean> surpports;

    public List<CommentsBean> getComments() {
        return comments;
    }

    public List<SurpportsBean> getSurpports() {
        return surpports;
    }

    public static class CommentsBean {
        private String id;
        private String appuserId;
        private String headImg;
        private String nickName;
        private String comment;
        private String createTime;

        public String getId() {
            return id;
        }

        public String getAppuserId() {
            return appuserId;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getNickName() {
            return nickName;
        }

        public String getComment() {
            return comment;
        }

        public String getCreateTime() {
            return createTime;
        }
    }

    public static class SurpportsBean {
        private String appuserid;

        public String getAppuserid() {
            return appuserid;
        }
    }
}
