// Stand-in for ShareSDK (cn.sharesdk), which no registry serves; only the members this app calls.
package cn.sharesdk.wechat.moments;

/** Platform name for sharing to WeChat Moments. */
public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
