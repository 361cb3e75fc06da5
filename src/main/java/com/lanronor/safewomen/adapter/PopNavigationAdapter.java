/*
 * Lists emergency contacts by name. Tapping a contact's image places a call through
 * IntentUtils.callPhone with that contact's phone number. The Activity stored at construction is
 * the one passed to that call.
 */
package com.lanronor.safewomen.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.model.bean.EmergencyContactBean;
import com.lanronor.safewomen.utils.IntentUtils;

import java.util.List;

/**
 * 底部 紧急联系人 通知提示通知提示
 */

public class PopNavigationAdapter extends RecyclerView.Adapter<PopNavigationAdapter.PopNavigationViewHolder> {
    private List<EmergencyContactBean> contactsListBeen;
    private Activity context;
    public PopNavigationAdapter(Activity context, List<EmergencyContactBean> emergencyContactBeen){
        this.context = context;
        this.contactsListBeen = emergencyContactBeen;
    }
    @Override
    public PopNavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.pop_recycler_item, null);
        PopNavigationViewHolder holder = new PopNavigationViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PopNavigationViewHolder holder, final int position) {
        holder.tv_name.setText(contactsListBeen.get(position).getName());
        // Only the image is clickable, not the whole row. The listener is set again on each bind,
        // so a recycled row dials the contact it currently shows, read at the position captured at
        // bind time.
        holder.img_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.getInstance().callPhone(context,contactsListBeen.get(position).getPhone());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null contact list shows nothing.
        return contactsListBeen==null?0:contactsListBeen.size();
    }

    public static class PopNavigationViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;
        private ImageView img_contact;

        public PopNavigationViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            img_contact = (ImageView) view.findViewById(R.id.img_contact);
        }
    }
}
