package com.galveno.visual_third.util;

import android.net.Uri;

/**
 * The one place every fixed server address passes through. When the system property
 * "visual.server" is set (e.g. "http://127.0.0.1:8089/"), a fixed host such as
 * https://api.example/dev/ becomes &lt;visual.server&gt;api/dev/; unset, nothing changes.
 */
public final class ServerUrl {
    private ServerUrl() {
    }

    public static String of(String url) {
        String server = System.getProperty("visual.server");
        if (server == null || server.isEmpty() || url == null) return url;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // only the fixed hosts the code names; a URL the servers hand out (search, web) stays as given
        if (host == null || !host.endsWith(".example")) return url;
        String label = host.split("\\.")[0];
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (path.startsWith("/")) path = path.substring(1);
        return (server.endsWith("/") ? server : server + "/") + label + "/" + path;
    }
}
