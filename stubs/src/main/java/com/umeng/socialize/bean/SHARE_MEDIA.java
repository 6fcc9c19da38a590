/* Stand-in for the Umeng U-Share SDK's SHARE_MEDIA (not served): the share / sign-in platforms the app names. */
package com.umeng.socialize.bean;

/**
 * Only five platforms are listed. The real enum has many more.
 */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
