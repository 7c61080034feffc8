// Stand-in for ShareSDK (cn.sharesdk), which no registry serves; only the members this app calls.
package cn.sharesdk.framework;

/** Gives the share target for a platform name. */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
