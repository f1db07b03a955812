/*
 * Carries the ad answer read-only. No constructor or setter sets its fields, so each getter
 * returns null until the fields are filled from the answer.
 */
package com.galveno.visual_third.model.api;

import com.galveno.visual_third.entity.Advertisement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 광고: the ad ratio, the colours of the ad card and the ads of one version.
 */
public class AdResponse implements Serializable {
    /**
     * ratio stays a string; no number is taken from it in this class.
     */
    private String ratio;
    private Admob admob;
    private ArrayList<Advertisement> ads;

    public String getRatio() {
        return ratio;
    }

    public Admob getAdmob() {
        return admob;
    }

    public ArrayList<Advertisement> getAds() {
        return ads;
    }

    /**
     * The nested colour holder follows the same rule as its parent: its fields are only read here.
     * Each colour is kept as a string exactly as received, and nothing here checks its format.
     */
    public static class Admob implements Serializable {
        private String bgColor;
        private String titleColor;
        private String contentColor;
        private String labelColor;
        private String linkToColor;

        public String getBgColor() {
            return bgColor;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public String getContentColor() {
            return contentColor;
        }

        public String getLabelColor() {
            return labelColor;
        }

        public String getLinkToColor() {
            return linkToColor;
        }
    }
}
