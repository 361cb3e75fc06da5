/*
 * Shows the user center screen: it fetches the profile to fill the avatar and nickname, and sends
 * taps on its rows to the profile editor, messages, safety password, urgent contacts and
 * navigation screens. The profile editor is opened for a result, and a return with result code 800
 * and an intent triggers a fresh fetch. A guide overlay covers the screen while the stored user
 * flag is empty, and its jump button sets the flag so the overlay stays hidden on later visits.
 * The back key and a rightward swipe both close the screen with the same slide-out animation.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.base.BaseApplication;
import com.lanronor.safewomen.model.bean.UserInfoBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.ChoosePhotoUtils;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.wx.ovalimageview.RoundImageView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    private AutoLinearLayout all_notice;
    private AutoLinearLayout all_safe_password;
    private AutoLinearLayout urgent_contacts;
    private AutoLinearLayout all_other_functions;
    private AutoLinearLayout all_user_guide;

    private TextView tv_user_name;
    private AutoRelativeLayout arl_user;
    private RoundImageView img_user_icon;

    private ImageView img_shuttle_jump;
    /**
     * Guide overlay. initViews can make it visible but nothing here hides it, so once shown it
     * stays until the screen closes.
     */
    private AutoRelativeLayout arl_know;


    @Override
    protected void initViews() {
        DataUtil.appDate("UserCenter_View");
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        arl_know = (AutoRelativeLayout) findViewById(R.id.arl_know);
        TextView tv_user_double = (TextView) findViewById(R.id.tv_user_double);

        View view_dotted_line = findViewById(R.id.view_dotted_line);
        SettingUi.setTextTransparency(tv_user_double);
        SettingUi.setViewTransparency(view_dotted_line);


        all_notice = (AutoLinearLayout) findViewById(R.id.all_notice);
        arl_user = (AutoRelativeLayout) findViewById(R.id.arl_user);
        all_safe_password = (AutoLinearLayout) findViewById(R.id.all_safe_password);
        img_user_icon = (RoundImageView) findViewById(R.id.img_user_icon);
        urgent_contacts = (AutoLinearLayout) findViewById(R.id.urgent_contacts);
        all_other_functions = (AutoLinearLayout) findViewById(R.id.all_other_functions);
        all_user_guide = (AutoLinearLayout) findViewById(R.id.all_user_guide);
        img_shuttle_jump = (ImageView) findViewById(R.id.img_shuttle_jump);
        // Alpha 200 of 255 leaves the overlay background about 78 percent opaque, so the screen
        // beneath shows through.
        arl_know.getBackground().setAlpha(200);
        // Runs only after every view lookup, because the fetch callback writes to img_user_icon
        // and tv_user_name.
        initData();

        // An empty user flag means the guide has not been dismissed. The jump button stores "1",
        // and the user guide row stores "" again.
        if ((SharedPreferencesUtil.getInstance().getUser()).equals(""))
            arl_know.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the profile after emptying the shared request map, so no parameters left by earlier
     * calls go along. The callback loads the avatar from the image URL that BaseApplication builds
     * and shows the nickname.
     */
    private void initData(){
        map.clear();
        SubscriberOnNextListener<UserInfoBean> getUserInfo = new SubscriberOnNextListener<UserInfoBean>() {
            @Override
            public void onNext(UserInfoBean userInfo) {
                ChoosePhotoUtils.getInstance().setBm(BaseApplication.getInstance().getImgUrl(userInfo.getImg_top()), UserCenterActivity.this, img_user_icon);
                tv_user_name.setText(userInfo.getNikename());
            }
        };
        RetrofitManager.getmInstance().getUserInfo(new ProgressSubscriber<>(getUserInfo, this), map);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Every view used here is found in initViews, so that method must have run first.
        all_notice.setOnClickListener(this);
        all_safe_password.setOnClickListener(this);
        arl_user.setOnClickListener(this);
        urgent_contacts.setOnClickListener(this);
        all_other_functions.setOnClickListener(this);
        all_user_guide.setOnClickListener(this);
        img_shuttle_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing "1" keeps the guide overlay hidden on later visits, because initViews
                // shows it only for an empty flag.
                SharedPreferencesUtil.getInstance().setUser("1");
                ActivityManager.finishAllButMainActivity();
            }
        });
        // The empty listener makes the overlay clickable, so it takes taps that would otherwise
        // reach the rows beneath it.
        arl_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_center;
    }


    /**
     * Closes on a rightward swipe. The down position is kept, and on up a horizontal gain of more
     * than 150 pixels finishes the screen. For example, down at x=100 and up at x=300 gives 200
     * and closes it. Vertical movement is ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        //当手指离开的时候
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();
            if (x2 - x1 > 150) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen with the slide-out animation. Returning false for every key,
        // back included, reports the event as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //修改个人中心
            case R.id.arl_user:
                // Request code 800 is sent here, while onActivityResult matches the result code,
                // which UserInfoActivity sets to 800 after a successful save.
                startActivityForResult(new Intent(UserCenterActivity.this, UserInfoActivity.class), 800);
                break;
            //消息信息
            case R.id.all_notice:
                startActivity(new Intent(UserCenterActivity.this, MessageActivity.class));
                break;
            //安全密码
            case R.id.all_safe_password:
                startActivity(new Intent(UserCenterActivity.this, SafeActivity.class));
                break;
            //紧急联系人
            case R.id.urgent_contacts:
                startActivity(new Intent(UserCenterActivity.this, UrgentContactsActivity.class));
                break;
            case R.id.all_user_guide:
                // Clearing these stored values, the user flag among them, makes initViews show the
                // guide overlay again on the next visit.
                SharedPreferencesUtil.getInstance().setMainLeft("");
                SharedPreferencesUtil.getInstance().setMainRight("");
                SharedPreferencesUtil.getInstance().setMainHelp("");
                SharedPreferencesUtil.getInstance().setIntimi("");
                SharedPreferencesUtil.getInstance().setUser("");
                finish();
                break;
            case R.id.all_other_functions:
                startActivity(new Intent(UserCenterActivity.this, NavigationActivity.class));
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code. A result of 800 with an intent
        // refreshes the profile and then calls the base method, while 800 with null data returns
        // without calling it.
        switch (resultCode) {
            case 800:
                if (data != null) {
                    initData();
                    break;
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
