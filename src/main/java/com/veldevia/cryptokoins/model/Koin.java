/*
 * A mutable record for one koin and its latest market data. AppData keeps one instance per code
 * and overwrites its prices in place.
 */
package com.veldevia.cryptokoins.model;

public class Koin {
    public String name;
    public String code;
    public int resourceId;
    public String thumbnailURL;
    //current 24 hours data
    public double currentPrice = 0;
    public double min24Hours = 0;
    public double max24Hours = 0;
    public double volume24Hours = 0;
    /**
     * A percentage change from the start-of-day price, e.g. 10 means up ten percent; it stays 0
     * until a start-of-day price exists.
     */
    public double todaysGain = 0;

    public Koin() {

    }

    public Koin(String code, String name, int resourceId, double currentPrice, double min24Hours, double max24Hours, double volume24Hours) {
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
        this.currentPrice = currentPrice;
        this.min24Hours = min24Hours;
        this.max24Hours = max24Hours;
        this.volume24Hours = volume24Hours;
    }
}
