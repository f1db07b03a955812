/*
 * Packs the card list answered to the page. Each Card is set fully by its constructor and has no
 * getters, so its values are only read when the object becomes the answer.
 */
package com.galveno.visual_third.model.js;

import java.io.Serializable;
import java.util.ArrayList;

/** The cards answered to the page. type is the CardType ordinal (0 check, 1 credit, 3 cash). */
public class Cards implements Serializable {
    private ArrayList<Card> cards;

    /**
     * The list is kept as passed, not copied.
     */
    public Cards(ArrayList<Card> cards) {
        this.cards = cards;
    }

    /**
     * subType is carried next to type with no check; nothing here relates one to the other.
     */
    public static class Card implements Serializable {
        private int cardId;
        private String name;
        private int type;
        private int subType;
        private boolean isExcept;

        public Card(int cardId, String name, int type, int subType, boolean isExcept) {
            this.cardId = cardId;
            this.name = name;
            this.type = type;
            this.subType = subType;
            this.isExcept = isExcept;
        }
    }
}
