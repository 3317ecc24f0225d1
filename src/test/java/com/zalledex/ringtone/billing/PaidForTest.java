package com.zalledex.ringtone.billing;

/** Test-only switch of the purchase stand-in: tests may make the user a paying one. */
public final class PaidForTest {
    private PaidForTest() {
    }

    public static void set(boolean paid) {
        Purchases.paid = paid;
    }
}
