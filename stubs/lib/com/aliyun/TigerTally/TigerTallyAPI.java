// Stand-in for Alibaba Cloud's TigerTally SDK (com.aliyun.TigerTally), which no registry serves; only the members this app calls.
package com.aliyun.TigerTally;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signs request data with the app key given to init. */
public class TigerTallyAPI {

    public enum CollectType {
        DEFAULT
    }

    private static volatile String appKey;

    /** Remembers the app key; returns 0 (success). */
    public static int init(Context context, String appKey, CollectType type) {
        TigerTallyAPI.appKey = appKey;
        return 0;
    }

    /** Lower-case hex HMAC-SHA256 of input keyed with the app key; null before init. */
    public static String vmpSign(int type, byte[] input) {
        String key = appKey;
        if (key == null) return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(input);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
