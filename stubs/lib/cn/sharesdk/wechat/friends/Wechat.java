// Stand-in for ShareSDK (cn.sharesdk), which no registry serves; only the members this app calls.
package cn.sharesdk.wechat.friends;

/** Platform name for sharing to a WeChat chat. */
public class Wechat {

    public static final String NAME = "Wechat";
}
