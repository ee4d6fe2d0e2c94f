/*
 * Renders messages from other users as the incoming chat row. Its isForViewType test is the exact
 * opposite of the one in MsgSendItemDelagate, so each message matches exactly one of the two
 * layouts.
 */
package com.lanrevik.sp.ui.chat.msgDelagate;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lanrevik.sp.App;
import com.lanrevik.sp.R;
import com.lanrevik.sp.ui.chat.entity.ChatMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class MsgComingItemDelagate implements ItemViewDelegate<ChatMsg> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.main_chat_from_msg;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a message with no sender id counts as sent
     * only when the user id is also null; App.user must be non-null.
     */
    @Override
    public boolean isForViewType(ChatMsg item, int position) {
        return !TextUtils.equals(item.getSenderId(), App.user.getId());
    }

    @Override
    public void convert(ViewHolder holder, ChatMsg chatMessage, int position) {
        //该消息是否已读
        if (chatMessage.getIsRead() == 0) {
            holder.setVisible(R.id.chat_noread,true);
        } else {
            holder.setVisible(R.id.chat_noread,false);
        }
        // Count first, then padding: 3 seconds shows as 3'' followed by three spaces.
        holder.setText(R.id.chatInfo_text, chatMessage.getAudioSeconds() + "''"+chatMessage.getAudioSecondsEmtyp());
        // No image request is made when the sender has no avatar URL; the reused row's image is
        // cleared then.
        if (!TextUtils.isEmpty(chatMessage.getSenderHeadImg())) {
            ImageLoader.getInstance().displayImage(chatMessage.getSenderHeadImg(), (ImageView) holder.getView(R.id.chatInfo_img), App.getDisplayImageOption());
        } else {
            // Cancelling first stops a load started for this row's earlier message from finishing
            // later and overwriting the cleared image.
            ImageLoader.getInstance().cancelDisplayTask((ImageView) holder.getView(R.id.chatInfo_img));
            ((ImageView) holder.getView(R.id.chatInfo_img)).setImageDrawable(null);
        }
    }

}
