/*
 * Lets the user pick a deterrence scene and plays a simulated incoming call for it. Tapping a
 * scene bubble highlights that bubble alone, swaps the single shared MediaPlayer for that scene's
 * raw clip, and opens an AnalogCallPopwindow. The popup's hang-up button stops the clip and closes
 * the popup. The police button opens a ScreenDialogView that offers a 110 call or a help SMS.
 * initListener registers clicks on the views that initViews looks up, so initViews must run first.
 */
package com.lanronor.safewomen.activity;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.IntentUtils;
import com.lanronor.safewomen.views.AnalogCallPopwindow;
import com.lanronor.safewomen.views.ScreenDialogView;
import com.zhy.autolayout.AutoLinearLayout;

/**
 * 威慑选择场景
 */

public class SelectSceneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The one clip player for the screen. initViews creates it, each startAnim releases and
     * replaces it, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Null until the first scene tap. startAnim drops any earlier popup before play builds a fresh
     * one.
     */
    private AnalogCallPopwindow analogCallPopwindow = null;
    private AutoLinearLayout all_father, all_mother, all_boy_friend, all_home, all_company, all_car, al_select_scene_call_police;
    private AutoLinearLayout all_wc, all_metro, all_transit;
    private int i = 1;
    /**
     * Built on the first police tap and reused by later taps.
     */
    private ScreenDialogView screenDialogView = null;


    @Override
    protected void initViews() {
        DataUtil.appDate("Deterrence_Scene");
        // A player exists from the start, so the release in startAnim and onDestroy always has an
        // instance, even if no scene was ever tapped.
        mediaPlayer = MediaPlayer.create(this, R.raw.father);
        all_father = (AutoLinearLayout) findViewById(R.id.all_father);
        all_mother = (AutoLinearLayout) findViewById(R.id.all_mother);
        all_boy_friend = (AutoLinearLayout) findViewById(R.id.all_boy_friend);
        all_home = (AutoLinearLayout) findViewById(R.id.all_home);
        all_company = (AutoLinearLayout) findViewById(R.id.all_company);
        all_car = (AutoLinearLayout) findViewById(R.id.all_car);
        al_select_scene_call_police = (AutoLinearLayout) findViewById(R.id.al_select_scene_call_police);
        all_wc = (AutoLinearLayout) findViewById(R.id.all_wc);
        all_metro = (AutoLinearLayout) findViewById(R.id.all_metro);
        all_transit = (AutoLinearLayout) findViewById(R.id.all_transit);

    }

    @Override
    protected void initListener() {
        super.initListener();
        all_father.setOnClickListener(this);
        all_mother.setOnClickListener(this);
        all_boy_friend.setOnClickListener(this);
        all_home.setOnClickListener(this);
        all_company.setOnClickListener(this);
        all_car.setOnClickListener(this);
        all_wc.setOnClickListener(this);
        all_metro.setOnClickListener(this);
        all_transit.setOnClickListener(this);
        al_select_scene_call_police.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily so the dialog is built only if the police button is used, and
                // then kept for reuse.
                if (screenDialogView == null) {
                    screenDialogView = new ScreenDialogView(SelectSceneActivity.this);
                }
                screenDialogView.show();
                // A new listener is attached on every tap. Phone release dials 110 and message
                // release sends the fixed help text.
                screenDialogView.setClicklistener(new ScreenDialogView.ClickListenerInterface() {
                    @Override
                    public void phoneRelease() {
                        IntentUtils.getInstance().call110(SelectSceneActivity.this);

                    }

                    @Override
                    public void messageRelease() {
                        IntentUtils.getInstance().sendMessage(SelectSceneActivity.this, "求助");

                    }
                });
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_scene;
    }

    /**
     * Maps each bubble id to the arguments startAnim needs. These are a group number (1 for
     * people, 2 for places, 3 for the night walk), the bubble to highlight, the raw clip, and the
     * name and type shown in the popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_father:
                startAnim(1, all_father, R.raw.father, "爸爸", "爸爸");
                break;
            case R.id.all_mother:
                startAnim(1, all_mother, R.raw.mother, "妈妈", "妈妈");
                break;
            case R.id.all_boy_friend:
                startAnim(1, all_boy_friend, R.raw.boy_friend, "男朋友", "男朋友");
                break;
            case R.id.all_home:
                startAnim(2, all_home, R.raw.home, "家中", "家中");
                break;
            case R.id.all_company:
                startAnim(2, all_company, R.raw.company, "电梯", "电梯");
                break;
            case R.id.all_car:
                startAnim(2, all_car, R.raw.car, "车内", "车内");
                break;
            case R.id.all_wc:
                startAnim(3, all_wc, R.raw.night, "夜路", "夜路");
                break;

        }
    }

    /**
     * Builds a new popup on every call, wired to itemsOnClick, and shows it centred over the scene
     * root. It then starts the player that startAnim has just created.
     */
    private void play(String name, String type) {
        analogCallPopwindow = new AnalogCallPopwindow(SelectSceneActivity.this, itemsOnClick, name, type);
        //设置layout在PopupWindow中显示的位置
        analogCallPopwindow.showAtLocation((View) findViewById(R.id.af_af_scene), Gravity.CENTER, 0, 0);
        // Playback failures are printed and swallowed, so the popup stays on screen even if the
        // clip cannot start.
        try {
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every bubble is reset to the unclicked background before the chosen one is filled, so only
     * one bubble is highlighted at a time.
     */
    private void startAnim(int i, AutoLinearLayout all, int clip, String name, String type) {
        all_father.setBackgroundResource(R.mipmap.bubble_no_click);
        all_mother.setBackgroundResource(R.mipmap.bubble_no_click);
        all_boy_friend.setBackgroundResource(R.mipmap.bubble_no_click);
        all_home.setBackgroundResource(R.mipmap.bubble_no_click);
        all_company.setBackgroundResource(R.mipmap.bubble_no_click);
        all_car.setBackgroundResource(R.mipmap.bubble_no_click);
        all_wc.setBackgroundResource(R.mipmap.bubble_no_click);
        all_metro.setBackgroundResource(R.mipmap.bubble_no_click);
        all_transit.setBackgroundResource(R.mipmap.bubble_no_click);

        all.setBackgroundResource(R.mipmap.bubble_click);
        // Any previous popup is dismissed if showing and dropped either way. This keeps play from
        // stacking a second window on top of the old one.
        if (analogCallPopwindow != null) {
            if (analogCallPopwindow.isShowing()) {
                analogCallPopwindow.dismiss();
                analogCallPopwindow = null;
            } else {
                analogCallPopwindow = null;
            }
        }

        // release stops the old clip and frees its player before the field is overwritten. create
        // returns a player that is already prepared, so play can start it directly.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, clip);
        play(name, type);
    }


    /**
     * Only the hang-up id reacts. It stops the clip and closes the popup, but leaves the field set
     * until the next startAnim clears it.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.call_hang_up:
                    mediaPlayer.stop();
                    analogCallPopwindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the view fields and closes an open popup. The player is stopped only if it is
     * playing, then always released before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        all_father = null;
        all_mother = null;
        all_boy_friend = null;
        all_home = null;
        all_company = null;
        all_car = null;
        all_wc = null;
        all_metro = null;
        all_transit = null;
        if (analogCallPopwindow != null) {
            analogCallPopwindow.dismiss();
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        super.onDestroy();

    }
}
