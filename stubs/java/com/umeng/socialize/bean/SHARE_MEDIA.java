// Stand-in for the Umeng share SDK (com.umeng.socialize, not served here): the platforms the app
// shares to, each with the package of the app that receives the share.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    FACEBOOK("com.facebook.katana"),
    LINE("jp.naver.line.android");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
