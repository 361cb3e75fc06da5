// Stand-in for AMap's navigation view (AMap's map renderer cannot work here): draws the routes put on its map and, when the layout is visible, an exit button.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private AMap map;
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private TextView exitButton;

    public AMapNaviView(Context context) {
        super(context);
        init();
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        exitButton = new TextView(getContext());
        exitButton.setText("退出导航");
        exitButton.setPadding(24, 16, 24, 16);
        exitButton.setBackgroundColor(Color.WHITE);
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNaviCancel();
                }
            }
        });
        addView(exitButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new AMap(this);
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
        // Nothing is drawn while the screen is away, so there is nothing to pause.
    }

    public void onDestroy() {
        map = null;
        listener = null;
    }

    public AMap getMap() {
        return map;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions viewOptions) {
        this.viewOptions = viewOptions;
        exitButton.setVisibility(viewOptions.isLayoutVisible() ? VISIBLE : GONE);
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map != null) {
            map.draw(canvas, getWidth(), getHeight());
        }
    }
}
