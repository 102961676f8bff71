package com.calrira.android.eventbus;

/**
 * The number of vienos available at the place at this position of the places list changed.
 */
public class PlaceAmountChanged {

    private final int position;
    private final int amount;

    public PlaceAmountChanged(int position, int amount) {
        this.position = position;
        this.amount = amount;
    }

    public int getPosition() {
        return position;
    }

    public int getAmount() {
        return amount;
    }
}
