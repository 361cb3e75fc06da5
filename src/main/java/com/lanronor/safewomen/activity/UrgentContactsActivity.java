/*
 * Shows the user's emergency contacts, fetched from the server, in a RecyclerView. The first
 * contact's name is saved through SharedPreferencesUtil. The add row opens AddContactsActivity
 * with request code 302. When that screen returns result 300 with data, the list is fetched again,
 * so the adapter is rebuilt from server data rather than changed in place.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.adapter.UrgentContactsAdapter;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.model.bean.ContactsListBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

/**
 * 紧急联系人界面
 */

public class UrgentContactsActivity extends BaseActivity {
    private ImageView user_left_back;
    private AutoLinearLayout add_contacts;
    private RecyclerView contacts_recycler;
    private UrgentContactsAdapter urgentContactsAdapter;

    @Override
    protected void initViews() {
        DataUtil.appDate("UserCenter_Contact");
        View view_dotted_line = findViewById(R.id.view_dotted_line);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        TextView tv_message_double = (TextView) findViewById(R.id.tv_message_double);
        user_left_back = (ImageView) findViewById(R.id.user_left_back);
        contacts_recycler = (RecyclerView) findViewById(R.id.contacts_recycler);
        add_contacts = (AutoLinearLayout) findViewById(R.id.add_contacts);
        SettingUi.setViewTransparency(view_dotted_line);
        SettingUi.setTextTransparency(tv_message_double);
        // The layout manager is set before getContactsList runs, so the adapter the callback
        // installs can lay out its rows.
        contacts_recycler.setLayoutManager(manager);
        getContactsList();

    }

    @Override
    protected void initListener() {
        super.initListener();
        user_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UrgentContactsActivity.this, AddContactsActivity.class);
                startActivityForResult(intent, 302);
            }
        });
    }

    /**
     * Sends an empty parameter map. The ProgressSubscriber passes the result to onNext, which
     * rebuilds the list.
     */
    private void getContactsList() {
        map.clear();
        SubscriberOnNextListener getContactsList = new SubscriberOnNextListener<List<ContactsListBean>>() {
            @Override
            public void onNext(List<ContactsListBean> contactsListBeen) {
                // A null result leaves both the list and the stored first name unchanged.
                if (contactsListBeen != null) {
                    if (contactsListBeen.size() > 0) {
                        // Only the first contact's name is stored. A new adapter replaces any old
                        // one, so the list is rebuilt in full on each fetch.
                        SharedPreferencesUtil.getInstance().setNumberOne(contactsListBeen.get(0).getName());
                        urgentContactsAdapter = new UrgentContactsAdapter(contactsListBeen, UrgentContactsActivity.this);
                        contacts_recycler.setAdapter(urgentContactsAdapter);

                    } else {
                        // An empty list clears the stored first name and removes the adapter,
                        // leaving no rows on screen.
                        SharedPreferencesUtil.getInstance().setNumberOne("");
                        contacts_recycler.setAdapter(null);
                    }
                }
            }
        };
        RetrofitManager.getmInstance().getContactsList(new ProgressSubscriber<List<ContactsListBean>>(getContactsList, UrgentContactsActivity.this), map);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_urgent_contacts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. Result 300 with data refreshes the list and
        // then reaches super. Result 300 with no data returns without calling super. Any other
        // result goes straight to super.
        switch (resultCode) {
            case 300:
                //添加联系人成功
                if (data != null) {
                    getContactsList();
                    break;
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
