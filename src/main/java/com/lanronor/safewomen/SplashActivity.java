/*
 * Launch screen: it waits two seconds, then opens the intro pages or the main screen. On the first
 * run, isFirstUse() is false, so onFinish records first use and opens PageOneActivity. On every
 * later run it opens MainActivity, and initViews also sends a login request built from stored
 * phone, security code and client id.
 */
package com.lanronor.safewomen;

import android.content.Intent;
import android.os.CountDownTimer;

import com.lanronor.safewomen.activity.PageOneActivity;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.model.bean.AccordLoginBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;

public class SplashActivity extends BaseActivity {
    //倒计时器
    private CountDownTimer countDownTimer;

    @Override
    protected void initViews() {
        countDown();
        // login runs only when isFirstUse() returns true, the same state in which onFinish opens
        // MainActivity, so the intro path never sends it.
        if (SharedPreferencesUtil.getInstance().isFirstUse()) {
            login();
        }
    }

    //默契获取账号登录
    private void login() {
        map.clear();
        map.put("mobile", SharedPreferencesUtil.getInstance().getPhone());
        map.put("security_code", SharedPreferencesUtil.getInstance().getSafetyCode());
        map.put("clientId", SharedPreferencesUtil.getInstance().getClientId());
        // The listener ignores the response; any error handling is left to ProgressSubscriber.
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<AccordLoginBean>() {
            @Override
            public void onNext(AccordLoginBean o) {
            }
        };
        RetrofitManager.getmInstance().accordLogin(new ProgressSubscriber<AccordLoginBean>(onNextListener, this), map);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    //启动倒计时
    private void countDown() {
        // Fires onFinish once, 2000 ms after start; the 1000 ms ticks do nothing.
        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {//在倒计时过程中执行
            }

            @Override
            public void onFinish() {
                if (!SharedPreferencesUtil.getInstance().isFirstUse()) {
                    SharedPreferencesUtil.getInstance().writeFirstUse();
                    startActivity(new Intent(SplashActivity.this, PageOneActivity.class));
                }else{
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                // Finishing removes the splash screen from the back stack, so pressing back on the
                // next screen does not return here.
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果未计时完成时退出，则销毁倒计时器。
        countDownTimer.cancel();
    }
}
