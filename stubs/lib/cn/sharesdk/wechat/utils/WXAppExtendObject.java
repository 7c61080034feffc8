// Stand-in for ShareSDK (cn.sharesdk), which no registry serves; only the members this app calls.
package cn.sharesdk.wechat.utils;

/** App-extend content: the extra info the sharing app attached. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
