/*
 * Holds one static order id, shared across the app and null until something assigns it.
 */
package com.share.symplifitrade.payment;

public class SampleAppConstants {

    public static String PG_ORDER_ID;
}
