// Stand-in for Umeng share (com.umeng.socialize; not served by any registry): only the members this app calls. No share client exists on this host, so a share reports an error to its listener.
package com.umeng.socialize.bean;

/** The share targets: WeChat chat and WeChat Moments. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
