package com.galveno.visual_third.entity;

/** One NOTIFICATION_APPS row: an app whose posted notifications are parsed. */
public class NotificationApp {
    private String packageName;
    private String appName;
    private int priority;

    public NotificationApp(String packageName, String appName, int priority) {
        this.packageName = packageName;
        this.appName = appName;
        this.priority = priority;
    }

    public String getPackageName() {
        return packageName;
    }
}
