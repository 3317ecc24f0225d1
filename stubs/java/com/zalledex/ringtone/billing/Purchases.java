/*
 * Stand-in for the store's purchase state (the ad-free purchase). No store is reachable here, so it
 * answers unpaid: isAdFree() is false and ads show. Only a test may set it to paid, through the
 * package-private field, from the test tree.
 */
package com.zalledex.ringtone.billing;

public final class Purchases {
    static boolean paid;

    public boolean isAdFree() {
        return paid;
    }
}
