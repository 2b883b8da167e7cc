/*
 * Holds a notification's product name and link, set once in the constructor and only read
 * afterwards.
 */
package com.share.symplifitrade.data;

public class Notification_Data {

    private String ProductName;
    private String ProductURL;
    private String RTS;

    public Notification_Data(String productName, String productURL) {
        ProductName = productName;
        ProductURL = productURL;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getProductURL() {
        return ProductURL;
    }

}
