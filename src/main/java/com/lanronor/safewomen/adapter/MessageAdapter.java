/*
 * Shows messages in groups. Each entry of the outer list becomes one row. The row has a time
 * header taken from the group's first message and a nested vertical list of that group's messages,
 * which a MessageItemAdapter renders. The constructor keeps the list it is given, and addMore
 * appends further groups to that same list before redrawing.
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

import java.util.List;

/**
 * 消息界面
 */

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private Context context;
    private RecyclerView adapter_message_item;
    private MessageItemAdapter messageItemAdapter;
    private LinearLayoutManager manager;
    private List<List<MessageBean>> listList;
    public MessageAdapter(List<List<MessageBean>> listList, Context context){
        this.context = context;
        this.listList = listList;
    }
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = View.inflate(viewGroup.getContext(), R.layout.adapter_message,null);
        MessageViewHolder messageViewHolder = new MessageViewHolder(view);
        return messageViewHolder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder messageViewHolder, int position) {
        // The header reads element 0 of the group, so every group must hold at least one message.
        // An empty group throws IndexOutOfBoundsException here.
        messageViewHolder.adapter_message_time.setText(listList.get(position).get(0).getFormat_time());
        // A new layout manager and child adapter are made on every bind, so a recycled row is
        // refilled with the group now at this position. The manager and messageItemAdapter fields
        // only keep the last ones created.
        manager = new LinearLayoutManager(context);
        messageViewHolder.adapter_message_item.setHasFixedSize(true);
        messageViewHolder.adapter_message_item.setLayoutManager(manager);
        messageItemAdapter = new MessageItemAdapter(listList.get(position),context);
        messageViewHolder.adapter_message_item.setAdapter(messageItemAdapter);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return listList==null?0:listList.size();
    }

    //添加更多
    public void addMore(List<List<MessageBean>> listList) {
        // Appends to the list passed to the constructor, so that list must be non-null and
        // modifiable. notifyDataSetChanged then rebinds every row, not only the added ones.
        this.listList.addAll(listList);
        notifyDataSetChanged();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder{
        private TextView adapter_message_time;
        private RecyclerView adapter_message_item;
        public MessageViewHolder(View view){
            super(view);
            adapter_message_time = (TextView) view.findViewById(R.id.adapter_message_time);
            adapter_message_item = (RecyclerView) view.findViewById(R.id.adapter_message_item);
        }
    }
}
