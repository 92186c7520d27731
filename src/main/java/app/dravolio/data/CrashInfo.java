/*
 * Static fields for the most recent crash, set while its report is built.
 */
package app.dravolio.data;

public final class CrashInfo {

    public static String title, md5, stack;
    public static int manualCommit;
}
