package com.lanronor.safewomen.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class FaceUtils {
    private static FaceUtils faceUtils = null;

    public static FaceUtils getInstence() {
        if (faceUtils == null) {
            faceUtils = new FaceUtils();
        }
        return faceUtils;
    }

    /**
     * Last non-zero scroll offset, shared by every root registered through this singleton.
     */
    private int h = 0;

    public void controlKeyboardLayout(final View root, final View scrollToView) {
        // This class never removes the listener, so it fires on every layout pass of root.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // 获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView()
                        .getHeight() - rect.bottom;
                // 若不可视区域高度大于100，则键盘显示
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    // 获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    // 计算root滚动高度，使scrollToView在可见区域
                    int srollHeight = (location[1] + scrollToView.getHeight())
                            - rect.bottom + 50;
                    // A result of zero or less (the view already shows above the keyboard) keeps
                    // the previous offset. For example, a view bottom of 1200 and a visible bottom
                    // of 1000 gives 250: 200 plus a 50 px margin.
                    if (srollHeight > 0) {
                        h = srollHeight;
                    }

                    root.scrollTo(0, h);
                } else {
                    // 键盘隐藏
                    root.scrollTo(0, 0);
                }
            }
        });
    }
}
