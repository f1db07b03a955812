package com.galveno.visual_third.util;

import com.galveno.visual_third.Constants;
import com.galveno.visual_third.manager.PrefManager;

/**
 * Addresses of the web pages. The sign-up stores the page address as GALVENO_VISUAL_WEB_URL
 * ("<server>web/"); the screen appends its path to it, and the progress page lives beside it.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    /** The prefix that a page path is appended to: the web URL, ending with "/". */
    public static String getBaseUrl(String webUrl) {
        return webUrl.endsWith("/") ? webUrl : webUrl + "/";
    }

    /** The progress page shown during the first bulk parse, or during the migration with ?type=migration. */
    public static String getProgressUrl(PrefManager prefManager, Constants.ProgressType progressType) {
        String url = getBaseUrl(prefManager.loadStringValue("GALVENO_VISUAL_WEB_URL", "")) + "progress";
        if (progressType == Constants.ProgressType.MIGRATION) {
            url += "?type=migration";
        }
        return url;
    }
}
