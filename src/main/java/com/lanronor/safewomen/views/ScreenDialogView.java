/*
 * A title-less choice dialog with phone, message and cancel buttons. Phone and message first
 * dismiss the dialog and then call the matching method of the listener set through
 * setClicklistener, while cancel only dismisses. With no listener set, every button just closes
 * the dialog.
 */
package com.lanronor.safewomen.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lanronor.safewomen.R;

/**
 * 报警方式选择框：电话报警或短信报警
 */
public class ScreenDialogView extends Dialog {
    /**
     * Null until setClicklistener is called and checked on every tap, so the buttons never throw
     * when no listener is set.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void phoneRelease();

        void messageRelease();
    }

    public ScreenDialogView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_screen);
        findViewById(R.id.dialog_screen_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the dialog is already gone, whatever the
                // listener starts next.
                dismiss();
                if (clickListenerInterface != null) {
                    clickListenerInterface.phoneRelease();
                }
            }
        });
        findViewById(R.id.dialog_screen_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListenerInterface != null) {
                    clickListenerInterface.messageRelease();
                }
            }
        });
        findViewById(R.id.dialog_screen_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
}
