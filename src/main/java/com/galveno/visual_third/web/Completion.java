package com.galveno.visual_third.web;

/** The screen's answer to a bridge request that needs the activity (export, restore). */
public interface Completion<T> {
    void onDataLoaded(T data);
}
