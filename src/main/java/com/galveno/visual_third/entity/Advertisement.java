package com.galveno.visual_third.entity;

/** One ad card, as the API server sends it (AdResponse.getAds()) and ADVERTISEMENTS stores it. */
public class Advertisement {
    private int adId;
    private int adPriority;
    private String title;
    private String content;
    private String label;
    private String image;
    private String linkTo;
    /** SELECT statements separated by ';' that must all yield a row for the ad to show. */
    private String query;

    public Advertisement(int adId, int adPriority, String title, String content, String label, String image,
                         String linkTo, String query) {
        this.adId = adId;
        this.adPriority = adPriority;
        this.title = title;
        this.content = content;
        this.label = label;
        this.image = image;
        this.linkTo = linkTo;
        this.query = query;
    }

    public int getAdId() {
        return adId;
    }

    public int getAdPriority() {
        return adPriority;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public String getLinkTo() {
        return linkTo;
    }

    public String getQuery() {
        return query;
    }
}
