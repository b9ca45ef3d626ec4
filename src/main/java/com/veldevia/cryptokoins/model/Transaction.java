/*
 * One holding: its quantity and per-unit cost price, summed as quantity times costPrice.
 */
package com.veldevia.cryptokoins.model;

public class Transaction {
    public double quantity;
    public double costPrice;

    public Transaction() {
    }

    public Transaction(double quantity, double costPrice) {
        this.quantity = quantity;
        this.costPrice = costPrice;
    }
}
