// Stand-in for Tencent Bugly's CrashReport (com.tencent.bugly.crashreport): the real one takes over the
// uncaught-exception handler, loads a native library and uploads to its servers, none of which can run here;
// only the members this app calls.
package com.tencent.bugly.crashreport;

import android.content.Context;

/** Remembers the app id and options it was started with; reports nothing. */
public class CrashReport {

    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        CrashReport.strategy = strategy;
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
