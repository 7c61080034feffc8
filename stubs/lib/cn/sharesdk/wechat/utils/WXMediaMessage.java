// Stand-in for ShareSDK (cn.sharesdk), which no registry serves; only the members this app calls.
package cn.sharesdk.wechat.utils;

/** A message WeChat hands to the app. */
public class WXMediaMessage {

    /** Content of a message; WXAppExtendObject is one kind. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
