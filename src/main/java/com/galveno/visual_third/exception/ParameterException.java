package com.galveno.visual_third.exception;

/** A parameter from the page or the host is missing or malformed. */
public class ParameterException extends Exception {
    public ParameterException(String message) {
        super(message);
    }
}
