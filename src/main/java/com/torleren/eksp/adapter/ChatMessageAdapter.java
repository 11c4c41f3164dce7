/*
 * Renders chat messages as rows aligned right for sent messages and left otherwise, each showing
 * either text or an image. The adapter keeps its own copy of the list, which refresh replaces
 * wholesale. Image taps go to the optional ChatItemClickListener with the row position.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 医患对话消息适配器：自己发出的靠右，医生的靠左；文字显示内容，图片(type 1)显示图片，点击图片通知监听
 */
public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMessage> messages;
    private ChatItemClickListener listener;

    /**
     * The listener may be null; image taps are then ignored.
     */
    public ChatMessageAdapter(Context context, List<ChatMessage> messages, ChatItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        refresh(messages);
    }

    /**
     * 以给定消息重新显示（复制一份，调用方之后对列表的改动到下次刷新才显示）
     */
    public void refresh(List<ChatMessage> messages) {
        // getCount and getView read this snapshot, so a later change to the caller's list cannot
        // change the count under the ListView before the next refresh.
        this.messages = new ArrayList<ChatMessage>(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the message, across refreshes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both branches below must set the visibility of both views.
        // Otherwise a recycled image row reused for text would keep showing its image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.eksp_chat_message_item, parent, false);
        }
        ChatMessage message = messages.get(position);
        TextView content = (TextView) convertView.findViewById(R.id.chat_item_content);
        ImageView image = (ImageView) convertView.findViewById(R.id.chat_item_image);
        ((LinearLayout) convertView).setGravity(message.isSend() ? Gravity.RIGHT : Gravity.LEFT);
        if (message.getType() == 1) {
            content.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // For image messages the content field holds the image location that xUtils loads into
            // the view.
            x.image().bind(image, message.getContent());
            // Each bind sets a new listener capturing this row's position, replacing the one left
            // from the recycled row's earlier position.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, v);
                    }
                }
            });
        } else {
            image.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setText(message.getContent());
            // The bubble colour follows the direction: headbg for sent messages, hd_bg_gray for
            // the others.
            content.setBackgroundResource(message.isSend() ? R.color.headbg : R.color.hd_bg_gray);
        }
        return convertView;
    }

    public interface ChatItemClickListener {
        void onItemClick(int position, View view);
    }
}
