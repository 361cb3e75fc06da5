/*
 * Edits the user's profile: avatar, nickname, sex, birth date, height, weight and medical history.
 * initData fetches the current profile into the fields and sets the sex code and greeting word,
 * and taps on the sex icons and the date picker change them. Saving with a newly picked photo
 * first uploads it as base64 JPEG and passes the returned URL on; otherwise the portrait is sent
 * empty. A successful save shows a greeting toast, sets result code 800 and finishes.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.base.BaseApplication;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.MoreImgBean;
import com.lanronor.safewomen.model.bean.UserInfoBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.ChoosePhotoUtils;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.PictureManageUtil;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.ToastUtils;
import com.wx.ovalimageview.RoundImageView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseActivity {
    private ImageView user_left_back;
    private TextView choose_time;
    private AutoRelativeLayout arl_date_of_birth;
    private RoundImageView img_user_icon;
    private ImageView img_sex_man;
    private ImageView img_sex_woman;
    private EditText edit_user_name;
    private EditText edit_cm;
    private EditText edit_kg;
    private EditText edit_other;
    private TimePickerView pvTime;
    private TextView tv_cancel;
    private TextView tv_complete;
    /**
     * Holds the compressed photo set in onActivityResult. While it stays null, saving skips the
     * upload.
     */
    private Bitmap bm = null;
    /**
     * Sex code sent on save. initData sets it to the loaded sex; the icon taps change it: "1" for
     * man, "2" for woman.
     */
    private String status = "0";
    /**
     * Greeting word for the save toast. It is set to 男神 for sex "1" and 女神 for "2", and initData
     * leaves it unchanged for "0".
     */
    private String god = "女神";

    @Override
    protected void initViews() {
        DataUtil.appDate("UserCenter_ChangeInfo");
        View view_dotted_line = findViewById(R.id.view_dotted_line);
        TextView tv_message_double = (TextView) findViewById(R.id.tv_message_double);
        user_left_back = (ImageView) findViewById(R.id.user_left_back);
        choose_time = (TextView) findViewById(R.id.choose_time);
        img_user_icon = (RoundImageView) findViewById(R.id.img_user_icon);
        img_sex_man = (ImageView) findViewById(R.id.img_sex_man);
        img_sex_woman = (ImageView) findViewById(R.id.img_sex_woman);
        edit_user_name = (EditText) findViewById(R.id.edit_user_name);
        edit_cm = (EditText) findViewById(R.id.edit_cm);
        edit_kg = (EditText) findViewById(R.id.edit_kg);
        edit_other = (EditText) findViewById(R.id.edit_other);
        arl_date_of_birth = (AutoRelativeLayout) findViewById(R.id.arl_date_of_birth);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        SettingUi.setViewTransparency(view_dotted_line);
        SettingUi.setTextTransparency(tv_message_double);

        // A year-month-day picker limited to the current year and the 50 years before it. It
        // starts on today and does not wrap at the ends.
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        Calendar calendar = Calendar.getInstance();
        //控制时间范围
        pvTime.setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR));
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        // Runs after the views are found, since its callback fills them.
        initData();
    }


    private void initData(){
        // Empties the shared map so the fetch carries no leftover save or upload fields.
        map.clear();
        SubscriberOnNextListener<UserInfoBean> getUserInfo = new SubscriberOnNextListener<UserInfoBean>() {
            @Override
            public void onNext(UserInfoBean userInfo) {
                ChoosePhotoUtils.getInstance().setBm(BaseApplication.getInstance().getImgUrl(userInfo.getImg_top()), UserInfoActivity.this, img_user_icon);
                edit_user_name.setText(userInfo.getNikename());
                // Copying the loaded code means a save made without touching the icons sends the
                // sex back unchanged.
                status = userInfo.getSex();
                // Alpha 75 of 255 dims an icon to about 29 percent. Code "0" dims both icons, "1"
                // dims the woman icon, and any other code dims the man icon and picks 女神.
                if (userInfo.getSex().equals("0")) {
                    img_sex_man.getDrawable().setAlpha(75);
                    img_sex_woman.getDrawable().setAlpha(75);
                } else if (userInfo.getSex().equals("1")) {
                    god = "男神";
                    img_sex_woman.getDrawable().setAlpha(75);
                } else {
                    god = "女神";
                    img_sex_man.getDrawable().setAlpha(75);
                }
                // The birth-date text is shown as stored and is later sent back under the age key.
                choose_time.setText(userInfo.getAge());
                edit_cm.setText(userInfo.getStature());
                edit_kg.setText(userInfo.getShape());
                edit_other.setText(userInfo.getSpecial_medical_history());
            }
        };
        RetrofitManager.getmInstance().getUserInfo(new ProgressSubscriber<>(getUserInfo, this), map);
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


        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Replaces the shown birth date with the picked date in getTime's format.
                choose_time.setText(getTime(date));
            }
        });

        arl_date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pvTime.show();
            }
        });

        img_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoosePhotoUtils.getInstance().choosePhoto(1, UserInfoActivity.this);
            }
        });

        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload must come first because its reply supplies the URL for the portrait
                // field.
                if (bm != null)
                    uploadImg();
                else
                    setModifyUserInfo("");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        img_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting a sex shows its icon at full opacity (255) and dims the other to 75.
                // It also sets the code and greeting used on save.
                status = "1";
                god = "男神";
                img_sex_man.getDrawable().setAlpha(255);
                img_sex_woman.getDrawable().setAlpha(75);
            }
        });

        img_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                status = "2";
                god = "女神";
                img_sex_man.getDrawable().setAlpha(75);
                img_sex_woman.getDrawable().setAlpha(255);
            }
        });

        edit_user_name.addTextChangedListener(new EditChangedListener());


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses an open picker before finishing, then still passes the key to the base
        // method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pvTime.isShowing())
                pvTime.dismiss();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 233 is handled. The first path in SELECTED_PHOTOS is
        // decoded compressed into bm and previewed, and the upload waits until save.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 233:
                    if (data != null) {
                        ArrayList<String> images = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        bm = PictureManageUtil.getCompressBm(images.get(0));
                        img_user_icon.setImageBitmap(bm);
                    }
                    break;
            }
        }
    }

    private void setModifyUserInfo(String url) {
        // Clearing matters because the map is shared. After uploadImg it still holds the large
        // upload_data entry, which would otherwise go out again with the profile.
        map.clear();
        map.put("portrait", url);
        map.put("nickname", edit_user_name.getText().toString());
        map.put("sex", status);
        map.put("age", choose_time.getText().toString());
        map.put("stature", edit_cm.getText().toString());
        map.put("shape", edit_kg.getText().toString());
        map.put("special_medical_history", edit_other.getText().toString());

        SubscriberOnNextListener<BaseModel> modifyUserInfo = new SubscriberOnNextListener<BaseModel>() {
            @Override
            public void onNext(BaseModel result) {
                // UserCenterActivity refetches the profile when it sees result code 800 with a
                // non-null intent.
                ToastUtils.show(UserInfoActivity.this, god + "，您的信息已经完善成功了！", Toast.LENGTH_LONG);
                Intent intent = new Intent();
                setResult(800, intent);
                finish();
            }
        };
        RetrofitManager.getmInstance().modifyUserInfo(new ProgressSubscriber<>(modifyUserInfo, this), map);
    }

    private void uploadImg() {
        map.clear();
        // The data URI prefix marks the base64 text as JPEG. The reply's URL goes straight into
        // setModifyUserInfo, so a save with a photo makes two requests in a row.
        map.put("upload_data", "data:image/jpeg;base64," + PictureManageUtil.bitmapToBase64(bm));
        SubscriberOnNextListener<MoreImgBean> modifyUserInfo = new SubscriberOnNextListener<MoreImgBean>() {
            @Override
            public void onNext(MoreImgBean img) {
                setModifyUserInfo(img.getUrl());
            }
        };
        RetrofitManager.getmInstance().uploadImg(new ProgressSubscriber<>(modifyUserInfo, this), map);
    }

    /**
     * Watches the nickname field; only afterTextChanged acts.
     */
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Warns when the length reaches 5, the most that the layout's maxLength lets in.
            if (editable.length() == 5) {
                ToastUtils.show(UserInfoActivity.this, "最多输入五个字符", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Formats as a four-digit year, 年, a two-digit month, 月, then a two-digit day with nothing
     * after it. A new formatter is built on each call, in the default locale.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd");
        return format.format(date);
    }
}
