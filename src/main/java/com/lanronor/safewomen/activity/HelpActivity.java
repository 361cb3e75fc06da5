/*
 * Runs the one-tap help screen. Pressing the help button asks the server to open an emergency,
 * then records up to 30 seconds of audio, uploads it as a base64 data URI and attaches the
 * returned URL to the emergency. The fields type and id carry the emergency state between the
 * network callbacks and the touch and key handlers. While type is true, swipes and the back key no
 * longer leave the screen, and the cancel link is shown. Ending an emergency needs the four-digit
 * safety code, typed into a keypad popup; a match resets the screen and tells the server the user
 * is safe. On first use a two-step guide with looping hint animations is shown, and its progress
 * is saved in shared preferences.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.model.bean.InitConfBean;
import com.lanronor.safewomen.model.bean.StartEmergencyBean;
import com.lanronor.safewomen.model.bean.VoiceUrlBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.AudioRecorderUtils;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.DisplayUtils;
import com.lanronor.safewomen.utils.IntentUtils;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.utils.ToastUtils;
import com.lanronor.safewomen.views.MainDialogView;
import com.lanronor.safewomen.views.SafePasswordPopwindow;
import com.lanronor.safewomen.views.ScreenDialogView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.IOException;

public class HelpActivity extends BaseActivity{

    private ImageView img_main_help =null;
    private CountDownTimer countDownTimer = null;
    private AudioRecorderUtils audioRecorderUtils = null;
    /**
     * Ticks elapsed in the current recording. Ticks 1 to 5 pick the progress line image, and
     * clearAction sets it back to 0.
     */
    private int second = 0;
    /**
     * Seconds left, shown as the countdown text. countDown reads it to size the timer, so
     * clearAction must put it back to 30 before the next recording.
     */
    private int timing = 30;
    private TextView tv_cancel_help;
    private TextView tv_time_help;
    private Animation alpha = null;
    private ImageView img_main_gray_line = null;
    /**
     * True while an emergency is open on the server; set by initConf or startEmergency and cleared
     * only after a correct safety code. It decides whether the help button opens an emergency or
     * records, and whether swipes and back leave the screen.
     */
    private boolean type = false;
    /**
     * Server id of the open emergency, "" until one is known. The cancel link does nothing while
     * it is empty, and updateEmergency sends it.
     */
    private String id = "";
    private SafePasswordPopwindow safePasswordPopwindow;
    private ScreenDialogView screenDialogView = null;
    private TextView tv_skip;
    private AutoLinearLayout al_main_call_police;
    private AutoRelativeLayout arl_guide;
    private ImageView img_left_know;
    private ImageView img_right_know;
    /**
     * Count of digits typed in the keypad popup. Together with password it is reset to 0 and "" on
     * cancel, on clear and after the fourth digit.
     */
    private int num = 0;
    private String password = "";
    private int i = 1;
    private AutoRelativeLayout main_left;
    private AutoRelativeLayout main_right;
    private ImageView img_left_voice;
    private ImageView up_icon;
    private ImageView img_hand;
    /**
     * The "type" intent extra. When it is present, the screen starts recording by itself once
     * initConf has loaded.
     */
    private String in = null;
    private MainDialogView dialogView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        in = getIntent().getStringExtra("type");
        DataUtil.appDate("Help_View");
        // Only a logged-in user's open emergency is fetched. Without login, type stays false and
        // the first tap starts a new emergency.
        if (SharedPreferencesUtil.getInstance().isLogin()){
            initConf();
        }
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        al_main_call_police = (AutoLinearLayout) findViewById(R.id.al_main_call_police);
        arl_guide = (AutoRelativeLayout) findViewById(R.id.arl_guide);
        img_left_know = (ImageView) findViewById(R.id.img_left_know);
        img_right_know = (ImageView) findViewById(R.id.img_right_know);
        alpha = AnimationUtils.loadAnimation(this,R.anim.main_anim_alpha);
        tv_cancel_help = (TextView) findViewById(R.id.tv_cancel_help);
        tv_time_help = (TextView) findViewById(R.id.tv_time_help);
        TextView tv_up_intimidate = (TextView) findViewById(R.id.tv_up_intimidate);
        TextView tv_intimidate_double = (TextView) findViewById(R.id.tv_intimidate_double);
        SettingUi.setTextTransparency(tv_up_intimidate );
        SettingUi.setTextTransparency(tv_intimidate_double );
        img_main_help = (ImageView) findViewById(R.id.img_main_help);
        img_main_gray_line = (ImageView) findViewById(R.id.img_main_gray_line);
        img_left_voice = (ImageView) findViewById(R.id.img_left_voice);
        main_left = (AutoRelativeLayout) findViewById(R.id.main_left);
        main_right = (AutoRelativeLayout) findViewById(R.id.main_right);
        up_icon = (ImageView) findViewById(R.id.up_icon);
        img_hand = (ImageView) findViewById(R.id.img_hand);

        // An empty flag means the guide was never passed, so the first guide step starts; the skip
        // and "know" buttons store "1".
        if (SharedPreferencesUtil.getInstance().getMainLeft().equals("")){
            showLeft();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Setting a click listener makes the overlay clickable, so it takes the taps and the views
        // beneath it cannot be pressed while the guide shows.
        arl_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Skip closes both guide steps and stops their animations. Clearing the animations is what
        // ends the loops, since each listener restarts its animation when it ends. It stores "1"
        // for every guide flag, so no step shows again.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_left.setVisibility(View.GONE);
                img_left_voice.clearAnimation();
                arl_guide.setVisibility(View.GONE);
                img_right_know.setVisibility(View.GONE);
                up_icon.clearAnimation();
                img_hand.clearAnimation();
                SharedPreferencesUtil.getInstance().setMainLeft("1");
                SharedPreferencesUtil.getInstance().setMainRight("1");
                SharedPreferencesUtil.getInstance().setMainHelp("1");
                SharedPreferencesUtil.getInstance().setIntimi("1");
                SharedPreferencesUtil.getInstance().setUser("1");
            }
        });
        // First step done: hide it, save its flag and move on to the second step.
        img_left_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_left.setVisibility(View.GONE);
                img_left_voice.clearAnimation();
                SharedPreferencesUtil.getInstance().setMainLeft("1");
                showRight();
            }
        });
        // Second step done: the guide closes and the user is sent on, to the user center if logged
        // in or else to the login screen, with the same slide-left transition as a left swipe.
        img_right_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arl_guide.setVisibility(View.GONE);
                img_right_know.setVisibility(View.GONE);
                up_icon.clearAnimation();
                img_hand.clearAnimation();
                SharedPreferencesUtil.getInstance().setMainRight("1");
                Intent intent = new Intent();
                if (SharedPreferencesUtil.getInstance().isLogin()) {
                    intent.setClass(HelpActivity.this, UserCenterActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    intent.setClass(HelpActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Without an open emergency the tap opens one first; startEmergency's callback then calls
        // initVoice, which records.
        img_main_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!type) {
                    startEmergency();
                } else{
                    initVoice();
                }
            }
        });
        tv_cancel_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is offered only once an emergency id is known.
                if (!id.equals("")) {
                    // A new popup is built for each tap. clickListener and setCode read its digit
                    // views, so safePasswordPopwindow must point at the popup on screen.
                    safePasswordPopwindow = new SafePasswordPopwindow(HelpActivity.this, clickListener);
                    safePasswordPopwindow.showAtLocation((View) findViewById(R.id.main_all),Gravity.CENTER, 0, 0);
                    safePasswordPopwindow.setTouchable(false);
                }
            }
        });
        al_main_call_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused, while its click listener is set again on
                // each show.
                if (screenDialogView == null) {
                    screenDialogView = new ScreenDialogView(HelpActivity.this);
                }
                screenDialogView.show();
                screenDialogView.setClicklistener(new ScreenDialogView.ClickListenerInterface() {
                    @Override
                    public void phoneRelease() {
                        IntentUtils.getInstance().call110(HelpActivity.this);
                    }

                    @Override
                    public void messageRelease() {
                        IntentUtils.getInstance().sendMessage(HelpActivity.this,"");
                    }
                });
            }
        });
    }
    /**
     * 开始录音
     */
    public void initVoice() {
        // A call made without an open emergency opens one first; the startEmergency callback then
        // sets type and calls back here.
        if (!type){
            startEmergency();
        }else {
            // A non-null timer means a recording is running, and it is null again only after
            // clearAction. A second call, for example from initConf during a recording, just shows
            // a long notice.
            if (countDownTimer != null ) {
                ToastUtils.show(this, "您正在进行一键求助录音", Toast.LENGTH_LONG);
            } else {
                // The help button stays locked until clearAction makes it clickable again.
                img_main_help.setClickable(false);
                img_main_help.setImageResource(R.mipmap.help_recording);
                //录音
                if (audioRecorderUtils == null) {
                    audioRecorderUtils = new AudioRecorderUtils("voice");
                }
                audioRecorderUtils.scanOldFile();
                try {
                    audioRecorderUtils.start();
                    // The countdown starts only after the recorder has started; if start throws,
                    // countDown is never reached.
                    countDown();
                } catch (IOException | RuntimeException e) {
                    // The recorder could not start (e.g. the microphone is busy): the button is
                    // put back so that help can be tried again.
                    e.printStackTrace();
                    clearAction();
                }
            }
        }
    }
    /**
     * 录音最长30秒
     */
    private void countDown() {
        // The timer is sized from timing, so with timing at 30 it lasts 30000 ms and ticks every
        // 1000 ms.
        countDownTimer = new CountDownTimer(timing * 1000, 1000) {
            @Override
            public void onTick(long l) {
                second++;
                timing--;
                tv_time_help.setText(timing + "s");
                // Each tick adds one to second and takes one off timing. The first tick shows
                // "29s" and the first bright line, ticks 2 to 4 light more of the line, and tick 5
                // starts the alpha animation, which clearAction stops later.
                switch (second){
                    case 1:
                        img_main_gray_line.setImageResource(R.mipmap.bright_line_one);
                        break;
                    case 2:
                        img_main_gray_line.setImageResource(R.mipmap.bright_line_two);
                        break;
                    case 3:
                        img_main_gray_line.setImageResource(R.mipmap.bright_line_three);
                        break;
                    case 4:
                        img_main_gray_line.setImageResource(R.mipmap.bright_line_four);
                        break;
                    case 5:
                        img_main_gray_line.startAnimation(alpha);
                        break;
                }
            }
            @Override
            public void onFinish() {
                // clearAction stops the recorder before uploadVoice reads the file, and it resets
                // timing and second for the next recording.
                clearAction();
                uploadVoice();
            }
        }.start();
    }
    private void uploadVoice() {
        // The prefix turns the base64 AMR into a data URI. If encoding throws, the error is only
        // logged and just the prefix is sent.
        String base64File = "data:audio/amr;base64,";
        try {
            base64File += audioRecorderUtils.encodeBase64File();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SubscriberOnNextListener uploadVoice = new SubscriberOnNextListener<VoiceUrlBean>() {
            @Override
            public void onNext(VoiceUrlBean subjects) {
                // The uploaded file's URL is attached to the open emergency with is_safe "0" and
                // notice "1", which leads to the reassurance dialog.
                updateEmergency(subjects.getUrl(),"0","1");
            }
        };
        // Sends the inherited map as it stands; only updateEmergency clears and refills it.
        RetrofitManager.getmInstance().uploadVoice(new ProgressSubscriber<VoiceUrlBean>(uploadVoice, HelpActivity.this), map, base64File);
    }
    private void initConf() {
        SubscriberOnNextListener initConf = new SubscriberOnNextListener<InitConfBean>() {
            @Override
            public void onNext(InitConfBean subjects) {
                // A non-empty emergency list means an emergency is still open, so the screen
                // resumes it: type becomes true, the cancel link shows, and id takes the first
                // entry's id.
                if (subjects != null) {
                    if (subjects.getEmergency().size() > 0) {
                        type = true;
                        tv_cancel_help.setVisibility(View.VISIBLE);
                        id = subjects.getEmergency().get(0).getId();
                    }
                    // When the screen was opened with the "type" extra, recording starts now; with
                    // no open emergency, initVoice opens one first.
                    if (in!=null){
                        initVoice();
                    }
                }
            }
        };
        RetrofitManager.getmInstance().initConf(new ProgressSubscriber<InitConfBean>(initConf, HelpActivity.this), map);
    }
    /**
     * 开始紧急求助
     */
    private void startEmergency() {
        SubscriberOnNextListener<StartEmergencyBean> startEmergencySubscriber = new SubscriberOnNextListener<StartEmergencyBean>() {
            @Override
            public void onNext(StartEmergencyBean subjects) {
                // The new id is kept in the field for later updates and also stored in
                // preferences; updateEmergency clears the stored copy after a safe cancel.
                id = subjects.getId();
                SharedPreferencesUtil.getInstance().setHelp(id);
                type = true;
                tv_cancel_help.setVisibility(View.VISIBLE);
                // With type now true, this call records instead of opening another emergency.
                initVoice();
            }
        };
        RetrofitManager.getmInstance().startEmergency(new ProgressSubscriber<StartEmergencyBean>(startEmergencySubscriber, this), map);
    }

    /**
     * Shared by all keypad views of the popup; each digit key passes its character and its own
     * view to setCode.
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_zero:
                    setCode("0", safePasswordPopwindow.tv_zero);
                    break;
                case R.id.tv_one:
                    setCode("1", safePasswordPopwindow.tv_one);
                    break;
                case R.id.tv_two:
                    setCode("2", safePasswordPopwindow.tv_two);
                    break;
                case R.id.tv_three:
                    setCode("3", safePasswordPopwindow.tv_three);
                    break;
                case R.id.tv_four:
                    setCode("4", safePasswordPopwindow.tv_four);
                    break;
                case R.id.tv_five:
                    setCode("5", safePasswordPopwindow.tv_five);
                    break;
                case R.id.tv_six:
                    setCode("6", safePasswordPopwindow.tv_six);
                    break;
                case R.id.tv_seven:
                    setCode("7", safePasswordPopwindow.tv_seven);
                    break;
                case R.id.tv_eight:
                    setCode("8", safePasswordPopwindow.tv_eight);
                    break;
                case R.id.tv_nine:
                    setCode("9", safePasswordPopwindow.tv_nine);
                    break;
                // Cancel discards the popup and the typed digits, and the emergency stays open.
                case R.id.tv_cancel:
                    safePasswordPopwindow.dismiss();
                    safePasswordPopwindow = null;
                    num = 0;
                    password = "";
                    break;
            }
        }
    };

    /**
     * 安全码检测
     * @param code
     */
    private void setCode(String code, TextView tv_pwd) {
        // Counts the digit, then highlights only the pressed key: all ten keys go back to the
        // plain background first.
        num++;
        safePasswordPopwindow.tv_zero.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_one.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_two.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_three.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_four.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_five.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_six.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_seven.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_eight.setBackgroundResource(R.mipmap.btn_text_bg);
        safePasswordPopwindow.tv_nine.setBackgroundResource(R.mipmap.btn_text_bg);
        tv_pwd.setBackgroundResource(R.mipmap.btn_text_bg_fill);
        // For digits 1 to 3 the matching spot is filled and the next button becomes a clear
        // button; the fourth digit triggers the check. For example, pressing 1, 2, 3, 4 builds
        // "1234", and at num 4 it is compared with the stored safety code.
        if (num != 5) {
            password = password + code;
            if (num < 4) {
                if (num == 1) {
                    safePasswordPopwindow.img_password_spot1.setImageResource(R.mipmap.password_bg_fill);
                } else if (num == 2) {
                    safePasswordPopwindow.img_password_spot2.setImageResource(R.mipmap.password_bg_fill);
                } else if (num == 3) {
                    safePasswordPopwindow.img_password_spot3.setImageResource(R.mipmap.password_bg_fill);
                }
                safePasswordPopwindow.tv_next.setText("清空");
                // The listener is set again on each of the first three digits. Clearing empties
                // the digits and all four spots but keeps the popup open.
                safePasswordPopwindow.tv_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        num = 0;
                        password = "";
                        safePasswordPopwindow.img_password_spot1.setImageResource(R.mipmap.password_bg);
                        safePasswordPopwindow.img_password_spot2.setImageResource(R.mipmap.password_bg);
                        safePasswordPopwindow.img_password_spot3.setImageResource(R.mipmap.password_bg);
                        safePasswordPopwindow.img_password_spot4.setImageResource(R.mipmap.password_bg);
                    }
                });

            } else if (num == 4) {
                safePasswordPopwindow.img_password_spot4.setImageResource(R.mipmap.password_bg_fill);
                // On a match the popup closes, type becomes false, and the server is told the user
                // is safe (is_safe "1", notice "0"). clearAction runs before the update, so a
                // running recording is stopped and its timer cancelled, and onFinish with its
                // upload never fires.
                if (password.equals(SharedPreferencesUtil.getInstance().getSafetyCode())) {
                    safePasswordPopwindow.dismiss();
                    safePasswordPopwindow = null;
                    num = 0;
                    password = "";
                    type = false;
                    clearAction();
                    updateEmergency("","1","0");
                } else {
                    // A wrong code empties the digits and spots, shows an error toast, and leaves
                    // the popup open for another try.
                    num = 0;
                    password = "";
                    safePasswordPopwindow.img_password_spot1.setImageResource(R.mipmap.password_bg);
                    safePasswordPopwindow.img_password_spot2.setImageResource(R.mipmap.password_bg);
                    safePasswordPopwindow.img_password_spot3.setImageResource(R.mipmap.password_bg);
                    safePasswordPopwindow.img_password_spot4.setImageResource(R.mipmap.password_bg);
                    ToastUtils.show(this, "安全码错误", Toast.LENGTH_LONG);
                }
            }
        }
    }
    /**
     * The String parameter type hides the boolean field of the same name, so inside this method
     * and its callback, type means is_safe. The map is cleared first so that only these four keys
     * are sent.
     */
    private void updateEmergency(String voice,String type,String notice){
        map.clear();
        map.put("id", id);
        map.put("is_safe", type);
        map.put("notice", notice);//通知和取消
        map.put("voice_url",voice);
        SubscriberOnNextListener updateEmergency = new SubscriberOnNextListener<StartEmergencyBean>() {
            @Override
            public void onNext(StartEmergencyBean subjects) {
                // is_safe "1" means the emergency was ended: the cancel link hides and the stored
                // help id is cleared. Otherwise a recording was attached, and the reassurance
                // dialog is shown.
                if (type.equals("1")){
                    tv_cancel_help.setVisibility(View.GONE);
                    SharedPreferencesUtil.getInstance().setHelp("");
                }else {
                    dialogShow();
                }
            }
        };
        RetrofitManager.getmInstance().updateEmergency(new ProgressSubscriber<StartEmergencyBean>(updateEmergency, HelpActivity.this), map);
    }

    private void dialogShow(){
        String st;
        // With no stored first contact number the message uses generic wording; otherwise that
        // number is put into it.
        if (SharedPreferencesUtil.getInstance().getNumberOne().equals("")){
            st = "别慌!TA已经收到了你的求助信息";
        }else {
            st = "别慌!"+SharedPreferencesUtil.getInstance().getNumberOne()+"已经收到了你的求助信息";
        }
        // The dialog is built once, so its text is fixed at the first show, and later calls reuse
        // it even if the stored number changes.
        if (dialogView == null) {
            dialogView = new MainDialogView(HelpActivity.this,st);
        }
        dialogView.show();
    }

    /**
     * Puts the screen back to its idle state: counters, timer, button, line image and recorder. It
     * is called when a recording ends or cannot start, after a correct safety code and in onDestroy.
     */
    private void clearAction() {
        second = 0;
        timing = 30;
        tv_time_help.setText("求助");
        // Cancelling the timer stops further onTick and onFinish calls. Nulling it matters because
        // initVoice reads a null timer as "no recording running".
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        img_main_help.setClickable(true);
        img_main_help.setImageResource(R.mipmap.main_help);
        img_main_gray_line.setImageResource(R.mipmap.main_dark_line);
        img_main_gray_line.clearAnimation();
        // Stop runs whenever a recorder was ever created, including from onDestroy; an IOException
        // from it is only logged.
        if (audioRecorderUtils != null) {
            try {
                audioRecorderUtils.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 页面滑动切换
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While an emergency is open, swipes are ignored and only the default handling runs.
        if (type) {
            return super.onTouchEvent(event);
        }else {

            Intent intent = new Intent();
            // 继承了Activity的onTouchEvent方法，直接监听点击事件
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // x1 and y1 are inherited fields; they keep the press point until the finger
                // lifts.
                x1 = event.getX();
                y1 = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = event.getX();
                y2 = event.getY();
                // Distances are in pixels, against a fixed 150 threshold. For example, a press at
                // y 200 lifted at y 400 gives 200 > 150, so the screen closes sliding down. Both
                // checks run, so a swipe that is long both down and left meets both.
                if (y2 - y1 > 150.0f) {
                    //y 轴方向上向下滑动，关闭页面
                    finish();
                    overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
                }
                if (x1 - x2 > 150.0f) {
                    //x轴方向向左滑动 跳转UserCenterActivity或LoginActivity
                    if (SharedPreferencesUtil.getInstance().isLogin()) {
                        intent.setClass(this, UserCenterActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        intent.setClass(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
            return super.onTouchEvent(event);
        }
    }
    /**
     *  新手指引
     */

    private void showLeft() {
        arl_guide.setVisibility(View.VISIBLE);
        main_left.setVisibility(View.VISIBLE);
        // Moves the left voice hint 25 dp to the left over 1.5 s, with y fixed at 0.1 px so the
        // motion is only horizontal. The listener restarts it at each end, so it loops until skip
        // or the left "know" button clears it.
        Animation translateAnimation = new TranslateAnimation(0.1f, -DisplayUtils.dp2px(this,25), 0.1f, 0.1f);
        translateAnimation.setDuration(1500);
        img_left_voice.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new LeftAnimationListener());
    }
    private void showRight() {
        main_right.setVisibility(View.VISIBLE);
        img_right_know.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(1000);
        // The arrow moves 40 dp and the hand 25 dp, each over 1 s. Each gets its own looping
        // listener, so both keep moving until clearAnimation is called on up_icon and img_hand.
        Animation translateAnimation = new TranslateAnimation(0.1f,-DisplayUtils.dp2px(this,40), 0.1f, 0.1f);
        translateAnimation.setDuration(1000);
        Animation translateAnimation_hand = new TranslateAnimation(0.1f, -DisplayUtils.dp2px(this,25), 0.1f, 0.1f);
        translateAnimation_hand.setDuration(1000);
        up_icon.startAnimation(translateAnimation);
        img_hand.startAnimation(translateAnimation_hand);
        translateAnimation_hand.setAnimationListener(new RightHandAnimationListener());
        translateAnimation.setAnimationListener(new RightUpAnimationListener());
    }

    /**
     * Rewinds and restarts the hand hint each time it ends, giving an endless loop; a fresh
     * listener is attached each round.
     */
    class RightHandAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
            animation.reset();
            animation.setAnimationListener(new RightHandAnimationListener());
            animation.start();
        }
        public void onAnimationRepeat(Animation animation) {
        }
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Same rewind-and-restart loop for the arrow on up_icon.
     */
    class RightUpAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
            animation.reset();
            animation.setAnimationListener(new RightUpAnimationListener());
            animation.start();
        }
        public void onAnimationRepeat(Animation animation) {
        }
        public void onAnimationStart(Animation animation) {
        }
    }


    //定义左侧语音键动画监听器
    class LeftAnimationListener implements Animation.AnimationListener {
        /**
         * Same rewind-and-restart loop for the left voice hint on img_left_voice.
         */
        public void onAnimationEnd(Animation animation) {
            animation.reset();
            animation.setAnimationListener(new LeftAnimationListener());
            animation.start();
        }
        public void onAnimationRepeat(Animation animation) {

        }
        public void onAnimationStart(Animation animation) {

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While an emergency is open, back returns false without calling super, so the default
            // back handling in super.onKeyDown does not run and the screen stays. Otherwise the
            // screen closes with the slide-down transition, as for a downward swipe.
            if (type){
                return false;
            }else {
                finish();
                overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // clearAction cancels the timer and stops the recorder, so no tick or upload runs after
        // the screen is gone.
        super.onDestroy();
        clearAction();
    }

}
