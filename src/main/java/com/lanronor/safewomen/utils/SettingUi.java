/*
 * Static helpers that make text, hint text or a view's background translucent in place and skip
 * null arguments: text turns white at alpha 75 of 255, backgrounds get alpha 38 of 255.
 */
package com.lanronor.safewomen.utils;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class SettingUi {

    public static void setTextTransparency(TextView textView){
        if (textView !=null){
            textView.setTextColor(Color.argb(75, 0xFF, 0xFF, 0xFF));
        }
    }

    public static void setViewTransparency(View view){
        if (view !=null){
            // mutate gives this view its own drawable state, so the alpha does not spread to other
            // views sharing the same drawable.
            view.getBackground().mutate().setAlpha(38);
        }
    }

    public static void setEditHintTransparency(EditText editText){
        if (editText !=null){
            editText.setHintTextColor(Color.argb(75, 0xFF, 0xFF, 0xFF));
        }
    }
}
