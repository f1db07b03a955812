/*
 * Empty serializable type; shadows java.lang.Error inside this package.
 */
package com.galveno.visual_third.model;

import java.io.Serializable;

public class Error implements Serializable {
}
