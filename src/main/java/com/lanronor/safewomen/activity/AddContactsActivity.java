/*
 * Edits one contact record on the server. When the screen is started with a "cid" extra, it
 * prefills the name and phone and offers update and delete; without one, it adds a new contact.
 * initViews reads the extras and picks the mode, and initListener wires the buttons. The fields
 * can be typed or filled from the system contact picker through onActivityResult. Each server call
 * clears and refills the inherited map and sends it through RetrofitManager with a
 * ProgressSubscriber. On success, setRel shows a toast, returns result code 300 and closes the
 * screen.
 */
package com.lanronor.safewomen.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.CheckPermissionUtil;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.IntentUtils;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.ToastUtils;

public class AddContactsActivity extends BaseActivity {

    /**
     * Server id of the contact being edited, where null means add mode. It decides whether the
     * delete icon is shown and whether complete sends an update or an add.
     */
    private String cid=null;

    private EditText edit_contacts_name;
    private EditText edit_contacts_mobile;
    private ImageView img_choose_contacts;
    private ImageView img_delete_contacts;
    private ImageView user_left_back;
    private TextView tv_complete;
    private TextView tv_cancel;

    @Override
    protected void initViews() {
        DataUtil.appDate("UserCenter_AddContact");
        Intent intent = getIntent();
        // getStringExtra returns null when no "cid" extra was passed, which leaves the screen in
        // add mode.
        cid = intent.getStringExtra("cid");
        String name = intent.getStringExtra("name");
        String phone = intent.getStringExtra("phone");

        user_left_back = (ImageView) findViewById(R.id.user_left_back);
        img_choose_contacts = (ImageView) findViewById(R.id.img_choose_contacts);
        img_delete_contacts = (ImageView) findViewById(R.id.img_delete_contacts);
        TextView tv_message_double = (TextView) findViewById(R.id.tv_message_double);
        edit_contacts_name = (EditText) findViewById(R.id.edit_contacts_name);
        edit_contacts_mobile = (EditText) findViewById(R.id.edit_contacts_mobile);
        View add_contacts_line1 = findViewById(R.id.add_contacts_line1);
        View add_contacts_line2 = findViewById(R.id.add_contacts_line2);
        View add_contacts_line3 = findViewById(R.id.add_contacts_line3);
        View add_contacts_line4 = findViewById(R.id.add_contacts_line4);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        SettingUi.setTextTransparency(tv_message_double);
        SettingUi.setEditHintTransparency(edit_contacts_name);
        SettingUi.setEditHintTransparency(edit_contacts_mobile);
        SettingUi.setViewTransparency(add_contacts_line1);
        SettingUi.setViewTransparency(add_contacts_line2);
        SettingUi.setViewTransparency(add_contacts_line3);
        SettingUi.setViewTransparency(add_contacts_line4);
        // Add mode hides delete because there is no server record yet. Edit mode prefills both
        // fields with the name and phone passed by the caller.
        if(cid==null){
            img_delete_contacts.setVisibility(View.GONE);
        }else{
            edit_contacts_name.setText(name);
            edit_contacts_mobile.setText(phone);

        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        user_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_choose_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS the picker is not opened; a long toast asks for the
                // permission and CheckPermissionUtil is handed this activity instead.
                if (ActivityCompat.checkSelfPermission(AddContactsActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(AddContactsActivity.this,"请设置一呼帮获取您的手机联系人列表权限",Toast.LENGTH_LONG);
                    CheckPermissionUtil.getInstence().permissionIntent(AddContactsActivity.this);
                } else {
                    // Request code 0 routes the picked contact to the case 0 branch of
                    // onActivityResult.
                    Uri uri = Uri.parse("content://contacts/people");
                    Intent phoneintent = new Intent(Intent.ACTION_PICK,uri);
                    startActivityForResult(phoneintent, 0);
                }
            }
        });
        img_delete_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteContact();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before phone, so with both empty only the name toast appears. A
                // field counts as empty only when it holds no characters at all.
                if(edit_contacts_name.getText().toString().equals("")){
                    ToastUtils.show(AddContactsActivity.this, "请填写姓名",Toast.LENGTH_LONG);
                }else if(edit_contacts_mobile.getText().toString().equals("")){
                    ToastUtils.show(AddContactsActivity.this, "请填写手机号",Toast.LENGTH_LONG);
                }else{
                    // cid picks the request: if present, the existing record is updated; if
                    // absent, a new one is added.
                    if(cid!=null){
                        updateContact();
                    }else{
                        addContact();
                    }
                }

            }
        });
    }
    /**
     * Sends only the cid, and the text in the name and phone fields is ignored. This path is
     * reached only in edit mode, because the delete icon is hidden when cid is null.
     */
    private void deleteContact(){
        map.clear();
        map.put("cid",cid);
        SubscriberOnNextListener<BaseModel> deleteContact = new SubscriberOnNextListener<BaseModel>() {
            @Override
            public void onNext(BaseModel subjects) {
                setRel("删除成功");
            }
        };
        RetrofitManager.getmInstance().deleteContacts(new ProgressSubscriber<BaseModel>(deleteContact, this),map);
    }
    /**
     * Name is sent as typed while phone is trimmed, so " 123 " goes out as "123". No cid is put in
     * the map, so the request names no existing record.
     */
    private void addContact(){
        map.clear();
        map.put("name", edit_contacts_name.getText().toString());
        map.put("phone",edit_contacts_mobile.getText().toString().trim());
        SubscriberOnNextListener<BaseModel> addContact = new SubscriberOnNextListener<BaseModel>() {
            @Override
            public void onNext(BaseModel subjects) {
                setRel("添加成功");
            }
        };
        RetrofitManager.getmInstance().addContacts(new ProgressSubscriber<BaseModel>(addContact, this), map);
    }

    /**
     * Same payload as addContact plus the cid, which tells the server which record to change.
     */
    private void updateContact(){
        map.clear();
        map.put("cid",cid);
        map.put("name", edit_contacts_name.getText().toString());
        map.put("phone",edit_contacts_mobile.getText().toString().trim());
        SubscriberOnNextListener<BaseModel> updateContact = new SubscriberOnNextListener<BaseModel>() {
            @Override
            public void onNext(BaseModel subjects) {
                setRel("修改成功");

            }
        };
        RetrofitManager.getmInstance().updateContacts(new ProgressSubscriber<BaseModel>(updateContact, this), map);
    }
    /**
     * Shared success path for add, update and delete, run only from an onNext callback. The caller
     * receives result code 300 with an empty intent, and then this screen finishes.
     */
    private void setRel(String content){
        ToastUtils.show(this,content, Toast.LENGTH_LONG);
        Intent intent = new Intent();
        setResult(300, intent);
        finish();
    }





    @Override
    public int getLayoutId(){
        return R.layout.activity_add_contacts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Case 0 is the contact picker. When data is null, the method returns without calling
        // super; any other request code falls through to super.
        switch (requestCode){
            case 0:
                if(data!=null) {
                    Uri uri = data.getData();
                    // The returned array is used as name at index 0 and number at index 1,
                    // overwriting whatever was typed.
                    String[] conStrings = IntentUtils.getInstance().getPhoneContacts(uri, this);
                    edit_contacts_name.setText(conStrings[0]);
                    edit_contacts_mobile.setText(conStrings[1]);
                    break;
                }
                return;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
