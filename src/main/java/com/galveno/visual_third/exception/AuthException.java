package com.galveno.visual_third.exception;

/** The user has not signed up yet. */
public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
