/*
 * Lists the emergency contacts on the settings screen, each numbered by its position. Tapping a
 * row's notice text sends that contact an SMS through IntentUtils.sendMessage. Tapping the row
 * itself opens AddContactsActivity with the contact's fields as extras and request code 301, so
 * the result comes back to the Activity held here. addMore appends contacts to the list given to
 * the constructor and redraws.
 */
package com.lanronor.safewomen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.activity.AddContactsActivity;
import com.lanronor.safewomen.model.bean.ContactsListBean;
import com.lanronor.safewomen.utils.IntentUtils;
import com.lanronor.safewomen.utils.SettingUi;

import java.util.List;

/**
 * 设置 紧急联系人
 */

public class UrgentContactsAdapter extends RecyclerView.Adapter<UrgentContactsAdapter.UrgentContactsViewHolder> {
        private List<ContactsListBean> contactsListBeen;
        private Activity context;

        public UrgentContactsAdapter(List<ContactsListBean> contactsListBeen, Activity context) {

            this.context = context;
            this.contactsListBeen = contactsListBeen;
        }

        @Override
        public UrgentContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.adapter_contacts, null);
            UrgentContactsViewHolder contactsViewHolder = new UrgentContactsViewHolder(view);
            return contactsViewHolder;
        }

        @Override
        public void onBindViewHolder(UrgentContactsViewHolder holder, final int position) {
            // The label uses position + 1, so the first row reads 第1紧急联系人 and numbering follows
            // list order.
            holder.tv_num.setText("第" + (position + 1) + "紧急联系人");

            //设置透明度
            SettingUi.setTextTransparency(holder.tv_num);
            SettingUi.setViewTransparency(holder.view_dotted_line);

            holder.tv_content.setText(contactsListBeen.get(position).getName());
            // Because tv_notice has its own click listener, a tap on it is handled there and does
            // not also open the editor through the row listener below.
            holder.tv_notice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The SMS text is fixed; only the recipient's phone number varies from row to
                    // row.
                    IntentUtils.getInstance().sendMessage(context, contactsListBeen.get(position).getPhone(), "我正在使用闪护女神保护自己,已经设置您为紧急联系人");
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values are read at the position captured when the row was bound. Note the
                    // naming: "friend" carries getFriend_name and "relations" carries getRelation.
                    Intent intent = new Intent();
                    intent.putExtra("cid", contactsListBeen.get(position).getCid());
                    intent.putExtra("name", contactsListBeen.get(position).getName());
                    intent.putExtra("phone", contactsListBeen.get(position).getPhone());
                    intent.putExtra("friend", contactsListBeen.get(position).getFriend_name());
                    intent.putExtra("relations", contactsListBeen.get(position).getRelation());
                    intent.setClass(context,AddContactsActivity.class);
                    // Started from the Activity passed to the constructor, so that Activity
                    // receives the result with request code 301.
                    context.startActivityForResult(intent,301);
                }
            });
        }


        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return contactsListBeen == null ? 0 : contactsListBeen.size();
        }
    //添加更多
    public void addMore(List<ContactsListBean> contactsListBeen) {
        // The list passed to the constructor must be non-null and modifiable. Rebinding all rows
        // keeps the numbering running on: with 3 contacts shown, 2 added ones read 第4紧急联系人 and
        // 第5紧急联系人.
        this.contactsListBeen.addAll(contactsListBeen);
        notifyDataSetChanged();
    }
        public static class UrgentContactsViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_num;
            private TextView tv_content;
            private TextView tv_notice;
            private View view_dotted_line;

            public UrgentContactsViewHolder(View view) {
                super(view);
                tv_num = (TextView) view.findViewById(R.id.tv_num);
                tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_notice = (TextView) view.findViewById(R.id.tv_notice);
                view_dotted_line = view.findViewById(R.id.view_dotted_line);

            }
        }
    }
