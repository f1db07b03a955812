/*
 * Lists the apps in the resource server's answer. Nothing here sets apps, so it stays null until
 * the answer is read in.
 */
package com.galveno.visual_third.model.api;

import java.util.ArrayList;

/** The resource server's apps whose notifications the SDK parses. */
public class NotificationPkgResponse {
    private ArrayList<App> apps;

    public ArrayList<App> getApps() {
        return apps;
    }

    /**
     * priority is kept as received; this class neither sorts nor compares apps by it.
     */
    public static class App {
        private String packageName;
        private String appName;
        private int priority;

        public String getPackageName() {
            return packageName;
        }

        public String getAppName() {
            return appName;
        }

        public int getPriority() {
            return priority;
        }
    }
}
