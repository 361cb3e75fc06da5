/*
 * Detects a second press within two seconds for three separate actions: exiting the app, closing
 * screens on an up press and closing screens on a down press. Each action has a static flag that
 * the first press sets and a fresh Timer clears 2000 ms later. A press while the flag is set
 * performs the action through ActivityManager.finishAllActivity or finishExcludeMainActivity.
 * getInstance returns one lazily created shared instance.
 */
package com.lanronor.safewomen.utils;

import android.app.Activity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class TwoEventClick {
    private static boolean isExit = false;
    private static boolean isUp = false;
    private static boolean isDown = false;
    /**
     * 1 means the down action may still fire in the current window and 2 means it already fired;
     * the timer sets it back to 1.
     */
    private  int downState=1;
    public static TwoEventClick twoEventClick = null;

    public static TwoEventClick getInstance() {
        if (twoEventClick == null) {
            twoEventClick = new TwoEventClick();

        }
        return twoEventClick;
    }

    public void exitBy2Click(Activity activity) {

        if (!isExit) {

            isExit = true; // 准备退出

            Toast.makeText(activity, "再次点击退出程序", Toast.LENGTH_SHORT).show();

            Timer tExit = new Timer();

            tExit.schedule(new TimerTask() {

                @Override

                public void run() {

                    isExit = false; // 取消退出

                }

            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {

            // isExit stays true here until the timer clears it.
            ActivityManager.finishAllActivity();

        }
    }

    public void voiceBy2UpClick(Activity activity) {
        if (!isUp) {

            isUp = true;

            Timer tExit = new Timer();

            tExit.schedule(new TimerTask() {

                @Override

                public void run() {

                    isUp = false;

                }

            }, 2000); // reset the first press after 2 seconds

        } else {
            // isUp is not cleared here, so every further press before the timer fires vibrates and
            // closes screens again.
            VibratorUtils.Vibrate(activity, 500);
            ActivityManager.finishExcludeMainActivity();
        }
    }

    public  void voiceBy2DownClick(final Activity activity) {
        // The null check comes first, so getComponentName is never called on a null activity; the
        // short class name is relative to the package, hence the leading dot.
        if (ActivityManager.currentActivity() == null
                || ActivityManager.currentActivity().getComponentName().getShortClassName().equals(".activity.NavigationActivity")){
            // ignored while the navigation screen is in front, or when no screen is open
        } else{
            if (!isDown) {

                isDown = true;

                Timer tExit = new Timer();

                tExit.schedule(new TimerTask() {

                    @Override

                    public void run() {

                        isDown = false;
                        downState = 1;

                    }

                }, 2000); // reset the first press after 2 seconds

            } else {
                // Example: a press at 0 s arms the window, a press at 1.2 s closes screens and
                // sets downState to 2, a press at 1.5 s does nothing, and at 2 s both fields
                // reset.
                if (downState == 1){
                    downState = 2;
                    ActivityManager.finishExcludeMainActivity();
                    VibratorUtils.Vibrate(activity, 500);
                }
            }
        }

    }
}
