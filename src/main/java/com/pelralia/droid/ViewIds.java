/*
 * Holds int view ids for the pull-to-refresh views, the download notification and the custom
 * toast. DownloadHandler updates the notification's RemoteViews through bugu_download_image,
 * bugu_download_text and bugu_download_progress. CustomToast finds its TextView through
 * bugu_pad_toast_text. The four fields assigned in the static block are not compile-time
 * constants, so other classes read them from here at run time.
 */
package com.pelralia.droid;

public final class ViewIds {
    public static final int both = 2131361800;
    public static final int bugu_battery_state = 2131361806;
    public static final int bugu_download_image;
    public static final int bugu_download_progress;
    public static final int bugu_download_text;
    public static final int bugu_head_arrowImageView = 2131361879;
    public static final int bugu_head_contentLayout = 2131361878;
    public static final int bugu_head_lastUpdatedTextView = 2131361882;
    public static final int bugu_head_progressBar = 2131361880;
    public static final int bugu_head_tipsTextView = 2131361881;
    public static final int bugu_pad_toast_text;
    public static final int bugu_pullable_footer_arrow = 2131361885;
    public static final int bugu_pullable_footer_progressbar = 2131361884;
    public static final int bugu_pullable_footer_text = 2131361886;
    public static final int bugu_pullable_header_progressbar = 2131361887;
    public static final int bugu_pullable_header_pull_down = 2131361888;
    public static final int bugu_pullable_header_release_up = 2131361889;
    public static final int bugu_pullable_header_text = 2131361890;
    public static final int bugu_wifi_state = 2131361807;
    public static final int disabled = 2131361797;
    public static final int fl_inner = 2131362047;
    public static final int flip = 2131361805;
    public static final int gridview = 2131361810;
    public static final int manualOnly = 2131361801;
    public static final int pullDownFromTop = 2131361802;
    public static final int pullFromEnd = 2131361799;
    public static final int pullFromStart = 2131361798;
    public static final int pullUpFromBottom = 2131361803;
    public static final int pull_to_refresh_image = 2131362048;
    public static final int pull_to_refresh_progress = 2131362049;
    public static final int pull_to_refresh_sub_text = 2131362051;
    public static final int pull_to_refresh_text = 2131362050;
    public static final int rotate = 2131361804;
    public static final int scrollview = 2131361812;
    public static final int webview = 2131361813;

    static {
        // These are the four ids that DownloadHandler and CustomToast use; a value changed here
        // reaches those readers without their being recompiled, since nothing is inlined.
        bugu_download_image = 2131361875;
        bugu_download_progress = 2131361876;
        bugu_download_text = 2131361877;
        bugu_pad_toast_text = 2131361883;
    }
}
