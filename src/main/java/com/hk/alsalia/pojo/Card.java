/*
 * Card record of ID, name, code and sequence; the two-argument constructor leaves CardCode and
 * Sequence null.
 */
package com.hk.alsalia.pojo;

public class Card extends POJO {
    public String CardID;
    public String CardName;
    public String CardCode;
    public String Sequence;

    public Card() {
    }

    public Card(String CardID, String CardName) {
        this.CardID = CardID;
        this.CardName = CardName;
    }
}
