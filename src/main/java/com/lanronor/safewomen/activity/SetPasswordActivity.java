/*
 * Sets the four-digit safety code through an on-screen keypad, asking for it twice before sending
 * it. setCode drives the flow with three fields. num counts presses in the current round. password
 * collects this round's digits. nextPassword holds the first entry and stays empty until that
 * entry is finished. When both entries match, setPassword sends the code to the server as
 * security_code. On success it stores the code locally and moves on to MainActivity. The optional
 * type extra decides whether the cancel button or the remember text is shown.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronor.safewomen.MainActivity;
import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.ActivityManager;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.utils.ToastUtils;

/**
 * SetPasswordActivity
 * 设置安全码
 */

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Number of key presses since the last clearImg. Presses 1 to 4 fill the matching dot. Any
     * press after the fourth is ignored until the next clear.
     */
    private int num = 0;
    /**
     * Digits typed in the current round. clearImg empties it.
     */
    private String password = "";
    /**
     * Empty while the user is on the first entry. Once set, the next four-digit round is checked
     * against it.
     */
    private String nextPassword = "";
    private String login = null;


    private TextView tv_zero,tv_cancel,tv_title;
    private TextView tv_one;
    private TextView tv_two, tv_next;
    private TextView tv_three;
    private TextView tv_four;
    private TextView tv_five;
    private TextView tv_six;
    private TextView tv_seven;
    private TextView tv_eight;
    private TextView tv_nine;
    private ImageView img_password_spot1, img_password_spot2, img_password_spot3, img_password_spot4;

    private ImageView left_back;

    @Override
    protected void initViews() {
        DataUtil.appDate("UserCenter_SettingCode");
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        login = intent.getStringExtra("login");

        tv_zero = (TextView) findViewById(R.id.tv_zero);
        tv_one = (TextView) findViewById(R.id.tv_one);
        left_back = (ImageView) findViewById(R.id.left_back);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_five = (TextView) findViewById(R.id.tv_five);
        tv_six = (TextView) findViewById(R.id.tv_six);
        tv_seven = (TextView) findViewById(R.id.tv_seven);
        tv_eight = (TextView) findViewById(R.id.tv_eight);
        tv_nine = (TextView) findViewById(R.id.tv_nine);

        img_password_spot1 = (ImageView) findViewById(R.id.img_password_spot1);
        img_password_spot2 = (ImageView) findViewById(R.id.img_password_spot2);
        img_password_spot3 = (ImageView) findViewById(R.id.img_password_spot3);
        img_password_spot4 = (ImageView) findViewById(R.id.img_password_spot4);
        TextView tv_remember_password = (TextView) findViewById(R.id.tv_remember_password);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Without a type extra, the cancel button is hidden but left_back can still finish the
        // screen. With a type extra, the remember-code text is shown if the layout contains that
        // view.
        if (type == null) {
            tv_cancel.setVisibility(View.INVISIBLE);
        } else {
            if (tv_remember_password != null) {
                tv_remember_password.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void initListener() {
        super.initListener();
        tv_zero.setOnClickListener(this);
        tv_one.setOnClickListener(this);
        tv_two.setOnClickListener(this);
        tv_three.setOnClickListener(this);
        tv_four.setOnClickListener(this);
        tv_five.setOnClickListener(this);
        tv_six.setOnClickListener(this);
        tv_seven.setOnClickListener(this);
        tv_eight.setOnClickListener(this);
        tv_nine.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        left_back.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.left_back:
                finish();
                break;
            case R.id.tv_one:
                setCode("1", tv_one);
                break;
            case R.id.tv_two:
                setCode("2", tv_two);
                break;
            case R.id.tv_three:
                setCode("3", tv_three);
                break;
            case R.id.tv_four:
                setCode("4", tv_four);
                break;
            case R.id.tv_five:
                setCode("5", tv_five);
                break;
            case R.id.tv_six:
                setCode("6", tv_six);
                break;
            case R.id.tv_seven:
                setCode("7", tv_seven);
                break;
            case R.id.tv_eight:
                setCode("8", tv_eight);
                break;
            case R.id.tv_nine:
                setCode("9", tv_nine);
                break;
            case R.id.tv_zero:
                setCode("0", tv_zero);
                break;
            // clearImg wipes only the current round and keeps nextPassword. During confirmation
            // this restarts the confirmation, not the first entry.
            case R.id.tv_next:
                clearImg();
                break;
            default:
                break;
        }
    }


    /**
     * Example: pressing 1, 2, 3, 4 fills dots 1 to 4. At num 4 nextPassword is empty, so it
     * becomes "1234", the title asks for the code again, and the round is cleared. If the second
     * round is 1, 2, 3, 4, setPassword runs. If it is 1, 2, 4, 3, the title resets, nextPassword
     * is emptied and the mismatch toast appears, so the user starts over from the first entry.
     */
    private void setCode(String type, TextView tv_text) {
        num += 1;
        tv_zero.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_one.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_two.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_three.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_four.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_five.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_six.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_seven.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_eight.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_nine.setBackgroundResource(R.mipmap.btn_text_bg);
        // Only the key just pressed gets the filled background.
        tv_text.setBackgroundResource(R.mipmap.btn_text_bg_fill);
        // From num 5 on the press only moves the key highlight, and the digit is not appended.
        if (num > 4) {
            return;
        }
        password = password + type;
        if (num < 4) {
            if (num == 1) {
                img_password_spot1.setImageResource(R.mipmap.password_bg_fill);
            } else if (num == 2) {
                img_password_spot2.setImageResource(R.mipmap.password_bg_fill);
            } else if (num == 3) {
                img_password_spot3.setImageResource(R.mipmap.password_bg_fill);
            }
        } else if (num == 4) {
            img_password_spot4.setImageResource(R.mipmap.password_bg_fill);
            // An empty nextPassword marks the end of the first entry. Any other value means this
            // round is the confirmation.
            if (nextPassword.equals("")) {
                tv_title.setText("再次输入安全码");
                nextPassword = password;
                clearImg();
            } else {
                if (nextPassword.equals(password)) {
                    // No clear happens here, so num stays at 4 and password keeps the confirmed
                    // digits. Later key presses push num past 4 and are ignored.
                    setPassword();
                } else {
                    tv_title.setText("输入安全码");
                    clearImg();
                    nextPassword = "";
                    ToastUtils.show(SetPasswordActivity.this, "两次安全码不一致，请重新输入", Toast.LENGTH_LONG);
                }
            }
        }
    }

    private void clearImg() {
        num = 0;
        password = "";
        img_password_spot1.setImageResource(R.mipmap.password_bg);
        img_password_spot2.setImageResource(R.mipmap.password_bg);
        img_password_spot3.setImageResource(R.mipmap.password_bg);
        img_password_spot4.setImageResource(R.mipmap.password_bg);
    }

    private void setPassword() {
        // The shared request map is cleared first, so keys from earlier requests on this screen
        // are not sent again.
        map.clear();
        map.put("security_code", nextPassword);
        SubscriberOnNextListener setPassword = new SubscriberOnNextListener<BaseModel>() {
            @Override
            public void onNext(BaseModel subjects) {
                // At this point password still equals nextPassword, because the keypad stopped
                // taking digits once the match was found.
                SharedPreferencesUtil.getInstance().saveSafetyCode(password);
                ToastUtils.show(SetPasswordActivity.this, "安全码设置完成", Toast.LENGTH_LONG);
                // Compares the short class name of the activity returned by
                // ActivityManager.getMainActivity() with .MainActivity. If they match, this screen
                // just finishes. Otherwise it starts MainActivity first and then finishes.
                if (ActivityManager.getMainActivity().getComponentName().getShortClassName().equals(".MainActivity")) {
                    finish();
                } else {
                    startActivity(new Intent(SetPasswordActivity.this, MainActivity.class));
                    finish();
                }

            }
        };
        RetrofitManager.getmInstance().setPassword(new ProgressSubscriber<BaseModel>(setPassword, SetPasswordActivity.this), map);


    }

}
