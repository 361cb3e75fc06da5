/*
 * Checks the user's phone before a password is set. A code is requested for the stored phone
 * number, the user taps four digits on an on-screen keypad, and the next button compares them with
 * the code from the server's reply. The keypad state lives in num and typedCode, and tv_next swaps
 * its click listener between clearing the input and checking it as digits arrive. After each
 * answered request a countdown keeps the resend button disabled for 60 seconds.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.model.bean.CodeBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

/**
 * Describe说明:设置安全口令界面
 */
public class SafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer = null;
    private ImageView left_back;
    private TextView tv_code, tv_zero, tv_one, tv_two, tv_three, tv_four, tv_five, tv_six, tv_seven, tv_eight, tv_nine,
            align_send_code, tv_next;
    /**
     * Seconds left in the current countdown. Each tick lowers it and onFinish puts it back to 60,
     * so every run lasts 60 seconds.
     */
    private int second = 60;
    /**
     * Number of digit presses since the last reset. It keeps rising past 4, and those extra
     * presses are ignored.
     */
    private int num = 0;
    /**
     * The code taken from the server's reply, compared with typedCode once four digits have been
     * entered.
     */
    private String sentCode = "";
    private String typedCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_safe;
    }


    @Override
    protected void initViews() {
        // Requests a code straight away as the screen opens.
        sendCode();

        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_zero = (TextView) findViewById(R.id.tv_zero);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_five = (TextView) findViewById(R.id.tv_five);
        tv_six = (TextView) findViewById(R.id.tv_six);
        tv_seven = (TextView) findViewById(R.id.tv_seven);
        tv_eight = (TextView) findViewById(R.id.tv_eight);
        tv_nine = (TextView) findViewById(R.id.tv_nine);
        align_send_code = (TextView) findViewById(R.id.align_send_code);
        tv_next = (TextView) findViewById(R.id.tv_next);
        left_back = (ImageView) findViewById(R.id.left_back);

        // Shows the number the code is sent to, and only if the layout contains tv_phone.
        if (tv_phone != null) {
            tv_phone.setText(SharedPreferencesUtil.getInstance().getPhone());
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
        align_send_code.setOnClickListener(this);
        // Resend stays disabled until a countdown has finished.
        align_send_code.setClickable(false);
        // At first tv_next goes to onClick, which has no case for it, so it does nothing until the
        // first digit replaces its listener.
        tv_next.setOnClickListener(this);
        left_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.align_send_code:
                sendCode();
                break;
        }
    }

    /**
     * Counts the press, highlights only the pressed key, and appends the digit to both the shown
     * code and typedCode while no more than four have been entered. For example, pressing 1, 2, 3,
     * 4 gives num 4, typedCode "1234", and a next button that checks it; a fifth press only moves
     * the highlight.
     */
    private void setCode(String s, TextView tv) {
        num++;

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
        tv.setBackgroundResource(R.mipmap.btn_text_bg_fill);

        if (num > 4) {
            return;
        } else {
            typedCode = typedCode + s;
            String shownCode = tv_code.getText().toString().trim();
            if (num < 4) {
                shownCode = shownCode + s;
                tv_code.setText(shownCode);
                // Before the fourth digit, tv_next acts as clear: it resets num, the shown code
                // and typedCode together so they stay in step.
                tv_next.setText("清空");
                tv_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        num = 0;
                        tv_code.setText("");
                        typedCode = "";
                    }
                });
            } else if (num == 4) {
                shownCode = shownCode + s;
                tv_code.setText(shownCode);
                tv_next.setText("下一步");
                // On a match it opens SetPasswordActivity and closes this screen. On a mismatch it
                // clears the input so four new digits can be tried.
                tv_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入设置密码界面
                        if (typedCode.equals(sentCode)) {
                            startActivity(new Intent(SafeActivity.this, SetPasswordActivity.class));
                            finish();
                        } else {
                            num = 0;
                            tv_code.setText("");
                            typedCode = "";
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer update the views of this closed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void countDown() {
        // 倒计时期间不可点击，重新发送不会再开一个计时器
        align_send_code.setClickable(false);
        // Runs for second × 1000 ms and ticks each second. The first tick lowers second to 59, so
        // the label starts at 59s.
        countDownTimer = new CountDownTimer(second * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                second--;

                align_send_code.setText("重新发送验证码" + second + "s");

            }

            @Override
            public void onFinish() {
                //重置秒数并设置可点击
                second = 60;
                // Re-enables resend only once the full countdown has run.
                align_send_code.setClickable(true);

                align_send_code.setText("重新发送验证码");
            }
        }.start();
    }

    /**
     * 获取验证码
     */
    private void sendCode() {
        // The request map is shared, so it is emptied before the mobile number is added.
        map.clear();
        map.put("mobile", SharedPreferencesUtil.getInstance().getPhone());

        SubscriberOnNextListener<CodeBean> onNextListener = new SubscriberOnNextListener<CodeBean>() {
            @Override
            public void onNext(CodeBean codeBean) {
                // Stores the code and starts the countdown. countDown is started only from here,
                // so a request that gets no reply leaves the resend button as it was.
                sentCode = codeBean.getCode();
                countDown();
            }
        };

        RetrofitManager.getmInstance().sendCode(new ProgressSubscriber<>(onNextListener, this), map);

    }
}
