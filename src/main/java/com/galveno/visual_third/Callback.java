package com.galveno.visual_third;

/** A one-method asynchronous result. */
public interface Callback<T> {
    void onDataLoaded(T data);
}
