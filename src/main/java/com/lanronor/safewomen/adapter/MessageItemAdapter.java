/*
 * Renders one group of messages for MessageAdapter, which creates one instance per outer row. Each
 * row shows the message content and its new_format_time. Each row also has a listen control:
 * tapping it passes that message's target content and the stored context to
 * WebUtils.getyiHuBangUrl.
 */
package com.lanronor.safewomen.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.model.bean.MessageBean;
import com.lanronor.safewomen.utils.WebUtils;

import java.util.List;

/**
 * 消息子界面
 */

public class MessageItemAdapter extends RecyclerView.Adapter<MessageItemAdapter.MessageItemViewHolder> {
    private Context context;
    private RecyclerView adapter_message_item;
    private LinearLayoutManager manager;
    private List<MessageBean> messageBeen;
    public MessageItemAdapter(List<MessageBean> messageBeen, Context context){
        this.context = context;
        this.messageBeen = messageBeen;
    }
    @Override
    public MessageItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = View.inflate(viewGroup.getContext(), R.layout.adapter_message_item,null);
        MessageItemViewHolder messageItemViewHolder = new MessageItemViewHolder(view);
        return messageItemViewHolder;
    }

    @Override
    public void onBindViewHolder(MessageItemViewHolder messageItemViewHolder, final int position) {
        // The content and the time are read from the bean at the bound position. A null list fails
        // here, but getItemCount returns 0 for null, so no row is bound in that case.
        messageItemViewHolder.message_item_content.setText(messageBeen.get(position).getContent());
        messageItemViewHolder.message_item_time.setText(messageBeen.get(position).getNew_format_time());
        // The listener is replaced on every bind, so a reused row acts only for the message it
        // currently shows. The click reads messageBeen at the position captured when the row was
        // bound.
        messageItemViewHolder.message_item_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebUtils.getInstance().getyiHuBangUrl(messageBeen.get(position).getTarget_content(),context);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return messageBeen==null?0:messageBeen.size();
    }


    public static class MessageItemViewHolder extends RecyclerView.ViewHolder{
        private TextView message_item_content;
        private TextView message_item_time;
        private TextView message_item_listen;
        public MessageItemViewHolder(View view){
            super(view);
            // These IDs belong to the adapter_message_item layout inflated in onCreateViewHolder.
            message_item_content = (TextView) view.findViewById(R.id.message_item_content);
            message_item_time = (TextView) view.findViewById(R.id.message_item_time);
            message_item_listen = (TextView) view.findViewById(R.id.message_item_listen);
        }
    }
}
