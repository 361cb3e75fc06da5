// Stand-in for Umeng's share platforms (Umeng share is not served and cannot work here): the platform is only handed back to the callback.
package com.umeng.socialize.bean;

/**
 * Umeng lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
