package com.galveno.visual_third.entity;

/** One NOTIFICATION_APPS row: an app whose posted notifications are parsed. */
public class NotificationApp {
    private String packageName;

    public NotificationApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
