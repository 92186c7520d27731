/*
 * Holds int layout resource ids for the download notification, the custom toast and pull headers
 * and footers. The two fields assigned in the static block are not compile-time constants, so
 * callers read them from this class at run time instead of copying the values in.
 */
package com.pelralia.droid;

public final class LayoutIds {
    public static final int bugu_download;
    public static final int bugu_myscrollview_header = 2130903050;
    public static final int bugu_pad_toast;
    public static final int bugu_pullable_footer_pad = 2130903052;
    public static final int bugu_pullable_footer_phone = 2130903053;
    public static final int bugu_pullable_header_pad = 2130903054;
    public static final int bugu_pullable_header_phone = 2130903055;
    public static final int pull_to_refresh_header_horizontal = 2130903091;
    public static final int pull_to_refresh_header_vertical = 2130903092;

    static {
        bugu_download = 2130903049;
        bugu_pad_toast = 2130903051;
    }
}
