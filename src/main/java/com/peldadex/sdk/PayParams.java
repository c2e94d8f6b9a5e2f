/*
 * Order data handed to IPay.pay: an order id, a product name and a price, held as plain mutable
 * fields with no checks. An unset price stays 0.0 and unset strings stay null.
 */
package com.peldadex.sdk;

public class PayParams {
    private String orderID;
    private String productName;
    private double price;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
