/*
 * Holds int string resource ids for download messages, version-check dialog texts and
 * pull-to-refresh labels. The download service, handler, runnable and version-check service
 * resolve them through getResources().getString.
 */
package com.pelralia.droid;

public final class StringIds {
    public static final int bugu_download_fail;
    public static final int bugu_download_finish;
    public static final int bugu_download_percent;
    public static final int bugu_download_ticker;
    public static final int bugu_version_found_new;
    public static final int bugu_version_next_time;
    public static final int bugu_version_no_new;
    public static final int bugu_version_upgrade_now;
    public static final int pull_to_refresh_from_bottom_pull_label = 2131099842;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 2131099843;
    public static final int pull_to_refresh_from_bottom_release_label = 2131099844;
    public static final int pull_to_refresh_pull_label = 2131099648;
    public static final int pull_to_refresh_refreshing_label = 2131099649;
    public static final int pull_to_refresh_release_label = 2131099650;

    static {
        // These eight fields get their values here rather than at declaration, so they are not
        // constant variables and every reader picks up the value held in this class at run time.
        bugu_download_fail = 2131099677;
        bugu_download_finish = 2131099678;
        bugu_download_percent = 2131099679;
        bugu_download_ticker = 2131099680;
        bugu_version_found_new = 2131099681;
        bugu_version_next_time = 2131099682;
        bugu_version_no_new = 2131099683;
        bugu_version_upgrade_now = 2131099684;
    }
}
