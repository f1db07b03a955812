package com.galveno.visual_third.model.api;

/** The resource server's answer for type=clipCategory; the SDK reads nothing from it. */
public class SyncClipCategoryResponse {
}
