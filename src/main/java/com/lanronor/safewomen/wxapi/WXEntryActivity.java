package com.lanronor.safewomen.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * 微信回调页
 */

public class WXEntryActivity extends WXCallbackActivity {
}
