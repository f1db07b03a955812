package com.galveno.visual_third.model.api;

import com.galveno.visual_third.entity.VisualNotification;

import java.util.ArrayList;

/** The resource server's report notifications and the divider the SDK keeps. */
public class NotificationResponse {
    private int divider;
    private ArrayList<VisualNotification> notifications;

    public int getDivider() {
        return divider;
    }

    public ArrayList<VisualNotification> getNotifications() {
        return notifications;
    }
}
