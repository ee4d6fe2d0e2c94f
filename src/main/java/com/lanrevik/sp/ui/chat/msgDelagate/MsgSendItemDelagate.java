/*
 * Renders the current user's own messages as the outgoing chat row, chosen when the sender id
 * equals App.user's id.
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

public class MsgSendItemDelagate implements ItemViewDelegate<ChatMsg> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.main_chat_to_msg;
    }

    @Override
    public boolean isForViewType(ChatMsg item, int position) {
        return TextUtils.equals(item.getSenderId(), App.user.getId());
    }

    @Override
    public void convert(ViewHolder holder, ChatMsg chatMessage, int position) {
        // Padding comes before the count, mirroring the incoming row: 3 seconds gives three
        // spaces, then 3'' and a trailing space.
        holder.setText(R.id.chatInfo_text, chatMessage.getAudioSecondsEmtyp() + chatMessage.getAudioSeconds() + "'' ");
        // Only requests the avatar when a URL is present.
        if (!TextUtils.isEmpty(chatMessage.getSenderHeadImg()))
            ImageLoader.getInstance().displayImage(chatMessage.getSenderHeadImg(), (ImageView) holder.getView(R.id.chatInfo_img), App.getDisplayImageOption());
    }

}
