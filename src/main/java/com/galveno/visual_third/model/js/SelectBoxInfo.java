package com.galveno.visual_third.model.js;

import java.io.Serializable;

import lombok.Getter;

/** One option of a select box; the tapped one goes back to the page as it came. */
@Getter
public class SelectBoxInfo implements Serializable {
    private String text;
    private String value;
}
