/*
 * Holds the server's version number for each resource type. The ints default to 0 when the answer
 * leaves a type out, so a missing type reads as version 0.
 */
package com.galveno.visual_third.model.api;

/** The resource server's current version of each resource type. */
public class VersionResponse {
    /**
     * Some of these pair with a typed answer that carries its own version, for example category
     * with SyncCategoryResponse.getVersion().
     */
    private int category;
    private int notification;
    private int notificationApps;
    private int parsingRule;
    private int analysis;

    public int getCategory() {
        return category;
    }

    public int getNotification() {
        return notification;
    }

    public int getNotificationApps() {
        return notificationApps;
    }

    public int getParsingRule() {
        return parsingRule;
    }

    public int getAnalysis() {
        return analysis;
    }
}
