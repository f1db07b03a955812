package com.galveno.visual_third.model.api;

import com.galveno.visual_third.entity.Contents;

import java.util.ArrayList;

/**
 * The resource server's answer for type=analysis: the contents version and the analysis contents,
 * each with its conditions.
 */
public class AnalysisResponse {
    private int version;
    private ArrayList<Contents> contents;

    public int getVersion() {
        return version;
    }

    public ArrayList<Contents> getContents() {
        return contents;
    }
}
