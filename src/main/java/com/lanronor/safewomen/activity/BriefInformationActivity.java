/*
 * Collects a nickname, sex and avatar for the account and saves them before moving on to setting a
 * password. The avatar bitmap bm starts as the default woman icon and is swapped for the matching
 * icon on each sex tap. A photo picked in onActivityResult replaces it with a compressed copy.
 * Tapping next first uploads bm as base64 through uploadImg. Only when that returns a URL does
 * setModifyUserInfo send the URL, nickname and status, and its success opens SetPasswordActivity
 * and finishes this screen.
 */
package com.lanronor.safewomen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.MoreImgBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.ChoosePhotoUtils;
import com.lanronor.safewomen.utils.PictureManageUtil;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.ToastUtils;
import com.wx.ovalimageview.RoundImageView;

import java.util.ArrayList;

public class BriefInformationActivity extends BaseActivity {


    private EditText edit_nickname;
    private RoundImageView img_user_icon;
    private ImageView img_next;
    private ImageView img_sex_man;
    private ImageView img_sex_woman;
    /**
     * Image that will be uploaded. initViews sets it from the default icon, and later code only
     * replaces it.
     */
    private Bitmap bm=null;
    /**
     * status starts as "2" (woman), the sex the screen shows at start; a tap on a sex icon sets "1"
     * for man or "2" for woman. It is sent as the sex field.
     */
    private String status = "2";

    @Override
    protected void initViews() {
        View add_login_line1 = findViewById(R.id.add_login_line1);
        View add_login_line2 = findViewById(R.id.add_login_line2);
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        img_user_icon = (RoundImageView) findViewById(R.id.img_user_icon);
        img_next = (ImageView) findViewById(R.id.img_next);
        img_sex_man = (ImageView) findViewById(R.id.img_sex_man);
        img_sex_woman = (ImageView) findViewById(R.id.img_sex_woman);
        SettingUi.setEditHintTransparency(edit_nickname);
        SettingUi.setViewTransparency(add_login_line1);
        SettingUi.setViewTransparency(add_login_line2);
        // Alpha 75 dims the unselected sex icon and 255 shows the selected one fully. Only man is
        // dimmed here because woman is the starting choice.
        img_sex_man.getDrawable().setAlpha(75);
        // Decoded here so that a user who never picks a photo still uploads the default avatar.
        bm = BitmapFactory.decodeResource(getResources(), R.mipmap.girl_icon);

    }

    @Override
    protected void initListener() {
        super.initListener();
        img_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sex tap also resets the avatar to that sex's icon, replacing any photo
                // picked earlier.
                status="1";
                img_sex_man.getDrawable().setAlpha(255);
                img_sex_woman.getDrawable().setAlpha(75);
                img_user_icon.setImageResource(R.mipmap.boy_icon);
                bm = BitmapFactory.decodeResource(getResources(), R.mipmap.boy_icon);
            }
        });
        img_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status="2";
                img_sex_man.getDrawable().setAlpha(75);
                img_sex_woman.getDrawable().setAlpha(255);
                img_user_icon.setImageResource(R.mipmap.girl_icon);
                bm = BitmapFactory.decodeResource(getResources(), R.mipmap.girl_icon);
            }
        });
        img_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoosePhotoUtils.getInstance().choosePhoto(1,BriefInformationActivity.this);
            }
        });
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the nickname is required. An untouched sex and avatar fall back to the
                // woman defaults.
                if(edit_nickname.getText().toString().equals("")){
                    ToastUtils.show(BriefInformationActivity.this, "请输入您的昵称", Toast.LENGTH_LONG);
                }else{
                    uploadImg();
                }
            }
        });
    }
    /**
     * Called only from the upload's success callback, so url is the server address of the avatar
     * just uploaded. Clearing the map first drops the large upload_data entry before the profile
     * is sent.
     */
    private void setModifyUserInfo(String url){
        map.clear();
        map.put("portrait",url);
        map.put("nickname",edit_nickname.getText().toString());
        map.put("sex",status);
        SubscriberOnNextListener<BaseModel> modifyUserInfo = new SubscriberOnNextListener<BaseModel>() {
            @Override
            public void onNext(BaseModel subjects) {
                Intent intent = new Intent();
                // SetPasswordActivity is started with type "login", and this screen is finished so
                // Back does not return to it.
                intent.putExtra("type","login");
                intent.setClass(BriefInformationActivity.this,SetPasswordActivity.class);
                startActivity(intent);
                finish();
            }
        };
        RetrofitManager.getmInstance().modifyUserInfo(new ProgressSubscriber<BaseModel>(modifyUserInfo, this),map);
    }
    /**
     * Encodes bm as base64 behind a JPEG data URI header. The profile save is started from this
     * call's onNext because it needs the URL from the response.
     */
    private void uploadImg(){
        map.clear();
        map.put("upload_data","data:image/jpeg;base64,"+ PictureManageUtil.bitmapToBase64(bm));
        SubscriberOnNextListener<MoreImgBean> modifyUserInfo = new SubscriberOnNextListener<MoreImgBean>() {
            @Override
            public void onNext(MoreImgBean subjects) {
                setModifyUserInfo(subjects.getUrl());
            }
        };
        RetrofitManager.getmInstance().uploadImg(new ProgressSubscriber<MoreImgBean>(modifyUserInfo, this), map);
    }



    @Override
    public int getLayoutId(){
        return R.layout.activity_brief_information;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 233 is handled. The first entry of
        // SELECTED_PHOTOS is compressed into bm and shown, so the next upload sends that photo.
        if(resultCode== Activity.RESULT_OK&&requestCode==233) {
            if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                bm = PictureManageUtil.getCompressBm(photos.get(0));
                img_user_icon.setImageBitmap(bm);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
