/*
 * A title-less dialog that shows a caller-supplied message in the dialog_main layout and closes
 * itself when its confirm button is tapped.
 */
package com.lanronor.safewomen.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanronor.safewomen.R;

/**
 * 求助已送达提示框
 */
public class MainDialogView extends Dialog {

    public MainDialogView(Context context, String text) {
        super(context);
        // Must come before setContentView, because Android rejects a window feature requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main);
        TextView dialog_main_text = (TextView) findViewById(R.id.dialog_main_text);
        dialog_main_text.setText(text);
        findViewById(R.id.dialog_main_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
