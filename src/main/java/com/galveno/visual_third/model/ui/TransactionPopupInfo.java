package com.galveno.visual_third.model.ui;

/** What the transaction popup shows; the screen gives none yet. */
public class TransactionPopupInfo {
}
