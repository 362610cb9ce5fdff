// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.seos.access.domain;

/** What a key carries besides its identifier. */
public final class Metadata {

    private final String cardNumber;

    public Metadata(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
