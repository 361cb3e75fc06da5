/*
 * Signs a user in with a mobile number and an SMS code. Tapping the send-code view posts the
 * number, and on success locks that view behind a 60-second countdown. Tapping the entry image
 * needs a non-empty code. It then posts the mobile number, the code and the stored client id, and
 * saves the returned profile through SharedPreferencesUtil. It then opens
 * BriefInformationActivity, returns to MainActivity, or starts it. Both requests reuse the map
 * inherited from BaseActivity, so each clears it first, and onDestroy cancels any running
 * countdown.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronor.safewomen.MainActivity;
import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.model.bean.CodeBean;
import com.lanronor.safewomen.model.bean.LoginBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.utils.ToastUtils;

/**
 * 登陆界面
 */

public class LoginActivity extends BaseActivity {

    private EditText            edit_login_mobile;
    private EditText            edit_code;
    private TextView            tv_login_send_code;
    private ImageView           img_immediately_entry;
    /**
     * Created only after a code has been sent successfully, so it stays null until then and
     * onDestroy has to check it before cancelling.
     */
    private CountDownTimer      countDownTimer;

    @Override
    protected void initViews() {
        DataUtil.appDate("UserCenter_Login");
        edit_login_mobile = (EditText) findViewById(R.id.edit_login_mobile);
        edit_code = (EditText) findViewById(R.id.edit_code);

        SettingUi.setEditHintTransparency(edit_login_mobile);
        SettingUi.setEditHintTransparency(edit_code);

        tv_login_send_code = (TextView) findViewById(R.id.tv_login_send_code);
        img_immediately_entry = (ImageView) findViewById(R.id.img_immediately_entry);
    }

    @Override
    protected void initListener() {
        super.initListener();
        tv_login_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAction();
            }
        });
        img_immediately_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataUtil.appDate("Event_Login");
                // Only an empty code is rejected here; the mobile field is not checked before
                // loginAction runs.
                if(!edit_code.getText().toString().equals("")){
                    loginAction();
                }else{
                    ToastUtils.show(LoginActivity.this,"请输入验证码",Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void registerAction() {
        // The map is shared with loginAction, so clearing it drops the code and clientId entries
        // that an earlier login attempt may have left.
        map.clear();
        map.put("mobile", edit_login_mobile.getText().toString());
        SubscriberOnNextListener sendCode = new SubscriberOnNextListener<CodeBean>() {
            @Override
            public void onNext(CodeBean sendCode) {

                // The view is locked only once the server has answered with success; a failed
                // request leaves it clickable so the user can try again at once.
                tv_login_send_code.setClickable(false);
                // Runs for 60000 ms with a tick every 1000 ms; integer division shows whole
                // seconds left, e.g. 45300 ms left displays "45s".
                countDownTimer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        tv_login_send_code.setText(millisUntilFinished / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the view is unlocked and relabelled so another
                        // code can be requested.
                        tv_login_send_code.setClickable(true);
                        tv_login_send_code.setText("重新发送");
                    }
                }.start();


            }
        };
        // The listener is wrapped in a ProgressSubscriber, so onNext above runs only when the
        // request delivers a CodeBean.
        RetrofitManager.getmInstance().sendCode(new ProgressSubscriber(sendCode,LoginActivity.this), map);

    }

    private void loginAction() {
        // Cleared first, because registerAction fills the same map with only the mobile entry.
        map.clear();
        map.put("mobile", edit_login_mobile.getText().toString());
        map.put("code", edit_code.getText().toString());
        map.put("clientId", SharedPreferencesUtil.getInstance().getClientId());
        SubscriberOnNextListener loginON = new SubscriberOnNextListener<LoginBean>() {
            @Override
            public void onNext(LoginBean login) {
                // The phone, login details and head image are all stored before branching, so
                // whichever screen opens next can read them.
                SharedPreferencesUtil.getInstance().savePhone(login.getMobile());
                SharedPreferencesUtil.getInstance().saveLoginInfo("",
                        login.getNikename(), "", login.getUid(), login.getToken(),login.getIdentity(),login.getPassword());
                SharedPreferencesUtil.getInstance().saveImgTop(login.getImg_top());
                     // A password value of "0" (a new user) sends the user to BriefInformationActivity,
                     // which goes on to SetPasswordActivity. The login data above is already stored by then.
                     if(login.getPassword().equals("0")){
                         Intent intent = new Intent();
                         intent.setClass(LoginActivity.this, BriefInformationActivity.class);
                         startActivity(intent);
                         finish();
                     }else{
                         // If the activity that ActivityManager holds as main is already
                         // MainActivity (short name ".MainActivity" relative to the package),
                         // finishing is enough to return to it; otherwise MainActivity is started
                         // first.
                         if(ActivityManager.getMainActivity().getComponentName().getShortClassName().equals(".MainActivity")){
                             finish();
                         }else{
                             startActivity(new Intent(LoginActivity.this, MainActivity.class));
                             finish();
                         }

                     }
            }

        };
        RetrofitManager.getmInstance().login(new ProgressSubscriber(loginON,LoginActivity.this), map);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer touch the view after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
