/*
 * A title-less dialog with cancel and confirm buttons that passes each tap to a listener
 * registered through setClicklistener. Unlike the other dialogs, it never dismisses itself, so the
 * listener has to close it. Taps made before a listener is set do nothing.
 */
package com.lanronor.safewomen.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lanronor.safewomen.R;

/**
 * 提示打开通知权限的对话框
 */
public class NoticeDialogView extends Dialog {
    /**
     * Null until setClicklistener is called, and read at tap time, so a listener set after
     * construction still takes effect.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void cancel();

        void sure();
    }

    public NoticeDialogView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notice);
        findViewById(R.id.dialog_notice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.cancel();
                }
            }
        });
        findViewById(R.id.dialog_notice_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListenerInterface != null) {
                    clickListenerInterface.sure();
                }
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
