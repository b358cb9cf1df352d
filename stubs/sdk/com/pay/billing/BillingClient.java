/*
 * Stand-in for the outside payment service that PayActivity pays through. There is no payment service here:
 * every payment answers unpaid. Only test code (in this package) can make it answer paid.
 */
package com.pay.billing;

public class BillingClient {

    private static boolean testPaid;

    /** Whether the order was paid: always false, unless a test set it to paid. */
    public static boolean pay(String orderInfo) {
        return testPaid;
    }

    static void setPaidForTest(boolean paid) {
        testPaid = paid;
    }
}
