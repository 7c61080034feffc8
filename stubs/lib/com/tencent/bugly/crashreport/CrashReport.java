// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport): the real one takes over the
// uncaught-exception handler, loads a native library and uploads to its servers, none of which can run here;
// only the members this app calls.
package com.tencent.bugly.crashreport;

import android.content.Context;

/** Remembers the app id it was started with; reports nothing. */
public class CrashReport {

    private static String appId;
    private static boolean debug;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
    }

    /** Options for crash reporting. */
    public static class UserStrategy {

        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }
}
