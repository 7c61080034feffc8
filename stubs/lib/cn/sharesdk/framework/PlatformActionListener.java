// Stand-in for ShareSDK (cn.sharesdk), which no registry serves; only the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Outcome of a Platform action, delivered on the main thread. */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
