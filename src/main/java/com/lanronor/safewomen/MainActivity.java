/*
 * Main screen: it runs the deterrence button, the emergency call/SMS dialog and a first-run guide
 * overlay, and opens other screens from swipe gestures. Setup happens in initViews. It registers a
 * volume-change receiver and a single shared battery receiver, uploads any pending stored log
 * text, fetches contacts if none is cached, and starts the guide if its preference flag is empty.
 * Preference flags written by the guide's buttons decide whether the guide reappears in onResume
 * and whether volume-key triggering is armed. onDestroy unregisters both receivers, and clears the
 * static battery fields so a later instance can register its own.
 */
package com.lanronor.safewomen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.activity.HelpActivity;
import com.lanronor.safewomen.activity.LoginActivity;
import com.lanronor.safewomen.activity.SelectSceneActivity;
import com.lanronor.safewomen.activity.UserCenterActivity;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.ContactsListBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.BatteryReceiver;
import com.lanronor.safewomen.utils.CheckPermissionUtil;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.DisplayUtils;
import com.lanronor.safewomen.utils.IntentUtils;
import com.lanronor.safewomen.utils.NotificationsUtils;
import com.lanronor.safewomen.utils.SettingUi;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.utils.TwoEventClick;
import com.lanronor.safewomen.views.NoticeDialogView;
import com.lanronor.safewomen.views.ScreenDialogView;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.List;

public class MainActivity extends BaseActivity {
    private AutoLinearLayout al_intimidate_call_police;
    private AutoLinearLayout all_guide;
    private ImageView up_intimidate;
    private ImageView img_intimidate_hand;
    private ImageView img_intimidate = null;
    private ImageView img_know;
    /**
     * Static, but reassigned by every instance's myRegisterReceiver; onDestroy unregisters
     * whatever instance it holds at that moment.
     */
    private static VoiceBroadCastReceiver receiver;
    private ScreenDialogView screenDialogView = null;
    private AudioManager audioManager = null;
    private NoticeDialogView noticeDialogView = null;
    private TextView tv_skip = null;
    /**
     * Together with batteryReceiver, this is shared across all instances so the battery receiver
     * is registered at most once until onDestroy nulls both.
     */
    private static IntentFilter intentFilter = null;
    private static BatteryReceiver batteryReceiver = null;

    @Override
    protected void initViews() {
        // Must be assigned before the volume receiver is registered, because onReceive reads
        // audioManager.getMode() on every broadcast.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        myRegisterReceiver();
        initData();

        // An empty cached first-contact name means no contact has been stored yet, so the list is
        // requested; once a name is saved, later launches skip the request.
        if (SharedPreferencesUtil.getInstance().getNumberOne().equals("")) {
            getContactsList();
        }
        DataUtil.appDate("Deterrence_View");

        TextView tv_up_intimidate = (TextView) findViewById(R.id.tv_up_intimidate);
        TextView tv_intimidate_double = (TextView) findViewById(R.id.tv_intimidate_double);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        img_intimidate = (ImageView) findViewById(R.id.img_intimidate);
        ImageView img_spot = (ImageView) findViewById(R.id.img_spot);
        al_intimidate_call_police = (AutoLinearLayout) findViewById(R.id.al_intimidate_call_police);
        up_intimidate = (ImageView) findViewById(R.id.up_intimidate);
        img_intimidate_hand = (ImageView) findViewById(R.id.img_intimidate_hand);
        img_know = (ImageView) findViewById(R.id.img_know);
        SettingUi.setTextTransparency(tv_intimidate_double);
        SettingUi.setTextTransparency(tv_up_intimidate);

        AlphaAnimation alpha = new AlphaAnimation(0.1F, 1.0F);
        alpha.setDuration(3000);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(alpha);
        img_spot.startAnimation(animation);

        all_guide = (AutoLinearLayout) findViewById(R.id.all_guide);
        // An empty intimi flag means neither guide button has been pressed; both skip and "know"
        // set it to "1".
        if (SharedPreferencesUtil.getInstance().getIntimi().equals("")) {
            show();
        }
        register();
        // Only prompts; the dialog's confirm button hands off to CheckPermissionUtil to open the
        // permission screen.
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            showNotice();
        }
    }


    /**
     * Stores only the first contact's name. A null or empty list leaves the preference empty, so
     * initViews requests the list again on the next launch.
     */
    private void getContactsList() {
        // map is inherited and shared by every request this activity makes, so it is cleared
        // before each use; this call sends it with no keys.
        map.clear();
        SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<List<ContactsListBean>>() {
            @Override
            public void onNext(List<ContactsListBean> o) {
                if (o != null && o.size() > 0) {
                    SharedPreferencesUtil.getInstance().setNumberOne(o.get(0).getName());
                }
            }
        };
        RetrofitManager.getmInstance().getContactsList(new ProgressSubscriber<List<ContactsListBean>>(onNextListener, this), map);
    }

    /**
     * Sends stored log text under key "content". The stored copy is cleared only in onNext, so if
     * the request never delivers a result, the text stays and is sent again on a later launch.
     */
    private void initData() {
        if (!SharedPreferencesUtil.getInstance().getAddData().equals("")) {
            map.clear();
            map.put("content", SharedPreferencesUtil.getInstance().getAddData());
            SubscriberOnNextListener onNextListener = new SubscriberOnNextListener<BaseModel>() {
                @Override
                public void onNext(BaseModel o) {
                    SharedPreferencesUtil.getInstance().setAddData("");
                }
            };
            RetrofitManager.getmInstance().updateLog(new ProgressSubscriber<BaseModel>(onNextListener, this), map);
        }
    }

    /**
     * The dialog object is created once and reused, and each call installs a fresh listener on it.
     */
    private void showNotice() {
        if (noticeDialogView == null) {
            noticeDialogView = new NoticeDialogView(this);
        }
        noticeDialogView.show();
        noticeDialogView.setClicklistener(new NoticeDialogView.ClickListenerInterface() {
            @Override
            public void cancel() {
                noticeDialogView.dismiss();
            }

            @Override
            public void sure() {
                CheckPermissionUtil.getInstence().permissionIntent(MainActivity.this);
                noticeDialogView.dismiss();
            }
        });
    }

    private void register() {
        // 注册广播
        if (intentFilter == null && batteryReceiver == null) {
            // 注册广播接收BroadcastReceiver
            intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver, intentFilter);
        }
    }

    /**
     * Shows the overlay and starts two downward slides, 40 dp for the arrow and 25 dp for the
     * hand, each lasting 1000 ms. The listeners restart each slide when it ends, so both loop
     * until clearAnimation is called.
     */
    private void show() {
        all_guide.setVisibility(View.VISIBLE);

        AlphaAnimation alpha = new AlphaAnimation(0.5F, 1.0F);
        alpha.setDuration(1000);
        Animation up_animation = new TranslateAnimation(0.1f, 0.1f, 0.1f, DisplayUtils.dp2px(this, 40));
        up_animation.setDuration(1000);
        Animation intimidate_animation = new TranslateAnimation(0.1f, 0.1f, 0.1f, DisplayUtils.dp2px(this, 25));
        intimidate_animation.setDuration(1000);

        up_intimidate.startAnimation(up_animation);
        img_intimidate_hand.startAnimation(intimidate_animation);

        intimidate_animation.setAnimationListener(new RightHandAnimationListener());
        up_animation.setAnimationListener(new RightUpAnimationListener());
    }

    /**
     * Runs after initViews has bound the views; every listener below dereferences fields assigned
     * there.
     */
    @Override
    protected void initListener() {
        super.initListener();
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip ends the guide for good. It stops both looping slides and writes "1" to all
                // five guide flags, including user, which arms the volume-key trigger in
                // VoiceBroadCastReceiver.
                all_guide.setVisibility(View.GONE);
                up_intimidate.clearAnimation();
                img_intimidate_hand.clearAnimation();
                SharedPreferencesUtil.getInstance().setMainLeft("1");
                SharedPreferencesUtil.getInstance().setMainRight("1");
                SharedPreferencesUtil.getInstance().setMainHelp("1");
                SharedPreferencesUtil.getInstance().setIntimi("1");
                SharedPreferencesUtil.getInstance().setUser("1");
            }
        });
        img_intimidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SelectSceneActivity.class);
                startActivity(intent);

            }
        });
        // The empty listener makes the overlay clickable, so taps on it are consumed rather than
        // reaching the buttons underneath.
        all_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Unlike skip, this sets only intimi, so mainLeft stays empty and onResume shows the guide
        // again when the user returns from HelpActivity.
        img_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                all_guide.setVisibility(View.GONE);
                up_intimidate.clearAnimation();
                img_intimidate_hand.clearAnimation();
                SharedPreferencesUtil.getInstance().setIntimi("1");

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);

            }
        });
        al_intimidate_call_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is reused, and each tap replaces its listener. The phone option calls
                // call110, and the SMS option sends the text "求助" ("help") through IntentUtils.
                if (screenDialogView == null) {
                    screenDialogView = new ScreenDialogView(MainActivity.this);
                }
                screenDialogView.show();
                screenDialogView.setClicklistener(new ScreenDialogView.ClickListenerInterface() {
                    @Override
                    public void phoneRelease() {
                        IntentUtils.getInstance().call110(MainActivity.this);
                    }

                    @Override
                    public void messageRelease() {
                        IntentUtils.getInstance().sendMessage(MainActivity.this,"求助");
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_intimidate;
    }

    /**
     * Compares the ACTION_DOWN point with the ACTION_UP point, with a threshold of 150 px. Both
     * checks run independently, so a diagonal swipe can start two screens. For example, down at
     * (500, 900) and up at (300, 700) gives 200 on each axis, so HelpActivity and then the login
     * or user-center screen both start.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intent intent = new Intent();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();

        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            x2 = event.getX();
            y2 = event.getY();

            // A positive y1 - y2 means the finger moved up.
            if (y1 - y2 > 150) {
                intent.setClass(MainActivity.this, HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
            }
            // A positive x1 - x2 means a leftward swipe. The target depends on the stored login
            // state.
            if (x1 - x2 > 150) {
                if (SharedPreferencesUtil.getInstance().isLogin()) {
                    intent.setClass(MainActivity.this, UserCenterActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TwoEventClick.getInstance().exitBy2Click(MainActivity.this);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mainLeft is written only by the skip button, so the guide keeps reappearing on resume
        // until skip is pressed.
        if (SharedPreferencesUtil.getInstance().getMainLeft().equals("")) {
            show();
        }
    }

    /**
     * Resets the ended animation, installs a new instance of this listener and starts it again,
     * which makes the hand slide loop indefinitely.
     */
    class RightHandAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animation.reset();
            animation.setAnimationListener(new RightHandAnimationListener());
            animation.start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    class RightUpAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animation.reset();
            animation.setAnimationListener(new RightUpAnimationListener());
            animation.start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Listens for the platform's volume-changed broadcast, which volume-key presses trigger;
     * onDestroy unregisters this receiver.
     */
    private void myRegisterReceiver() {
        receiver = new VoiceBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(receiver, filter);
    }


    class VoiceBroadCastReceiver extends BroadcastReceiver {
        /**
         * Counts qualifying volume events for this receiver instance. It has no time window, so
         * any two qualifying events trigger, however far apart they are.
         */
        int volumeChangeCount = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts only in normal audio mode, not during calls or ringing, and only once the
            // user flag is non-empty (set by the guide's skip button). Example: three volume steps
            // move the count 1, then 2 (which triggers and resets it to 0), then 1.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION") && audioManager.getMode() == AudioManager.MODE_NORMAL) {
                if (!SharedPreferencesUtil.getInstance().getUser().equals("")) {
                    volumeChangeCount++;
                    if (volumeChangeCount == 2) {
                        volumeChangeCount = 0;
                        TwoEventClick.getInstance().voiceBy2DownClick(MainActivity.this);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Battery fields are reset only when this instance still holds a receiver, so a later
        // instance can pass register's null check again.
        super.onDestroy();
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            // allow the next instance to register again
            batteryReceiver = null;
            intentFilter = null;
        }
        unregisterReceiver(receiver);
    }
}
