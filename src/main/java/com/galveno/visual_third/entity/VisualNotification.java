package com.galveno.visual_third.entity;

import java.io.Serializable;

/** One NOTIFICATIONS row: a report notification ("daily", "weekly", "monthly"), its switch and hour. */
public class VisualNotification implements Serializable {
    private final int id;
    private final String name;
    private final boolean enable;
    private final int hour;
    private final boolean shouldOpen;

    public VisualNotification(int id, String name, boolean enable, int hour, boolean shouldOpen) {
        this.id = id;
        this.name = name;
        this.enable = enable;
        this.hour = hour;
        this.shouldOpen = shouldOpen;
    }

    /** The alarm request code. */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getHour() {
        return hour;
    }
}
