/*
 * Shared path fields plus a Flags helper that builds the event flag strings ServiceProcessProxy
 * posts and LoginActivity matches.
 */
package com.fennovel.app.common;

public class C {
    public static String CACHE_PATH;
    public static String FILE_PATH;
    public static String VIDEO_DIR_PATH;
    public static String FTP_DIR;
    public static final Flags message = new Flags();

    public static class Flags {
        /**
         * Appends a suffix to the method name, e.g. "reg_login" gives "reg_login_success", and the
         * failure form gives "reg_login_failure".
         */
        public String getSuccessFlag(String method) {
            return method + "_success";
        }

        public String getFailureFlag(String method) {
            return method + "_failure";
        }
    }
}
