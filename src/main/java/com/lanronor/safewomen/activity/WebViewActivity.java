/*
 * Opens the page whose address arrives in the intent's "url" extra inside an in-app WebView, and
 * shows that page's own title in the header. BaseActivity.onCreate calls initViews, which sets up
 * and loads the view, then initListener, which makes the header back button close the page at
 * once. The hardware back key steps back through the page history first. The view is destroyed
 * along with the activity.
 */
package com.lanronor.safewomen.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;

/**
 * 网页页面：打开intent中url指定的网页
 */
public class WebViewActivity extends BaseActivity {
    private WebView web_view;
    private TextView web_left_back;
    private TextView web_title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        web_left_back = (TextView) findViewById(R.id.web_left_back);
        web_title = (TextView) findViewById(R.id.web_title);
        web_view = (WebView) findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            // Called for each page that loads, so the header always shows the title of the page
            // now on screen.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                web_title.setText(title);
            }
        });
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListener() {
        web_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no history left, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack()) {
            web_view.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        web_view.destroy();
    }
}
