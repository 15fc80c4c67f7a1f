/*
 * Wraps the list of sponsorship items returned by the server, and the setter lets the list be
 * replaced after reading.
 */
package com.fendabex.drariria.core.model.adv;

import java.util.List;

/**
 * Answer of the sponsorship list request.
 */
public class Sponsorship {
    List<SponsorshipItem> items;

    public List<SponsorshipItem> getItems() {
        return items;
    }

    public void setItems(List<SponsorshipItem> items) {
        this.items = items;
    }
}
