package com.veldevia.cryptokoins.model;

/**
 * Market data for one asset. id is a text identifier, while code is its short symbol.
 */
public class KoinMarketCap {
    //A string identifier for this asset (example: “bitcoin”).
    public String id;
    public String code;
    public String name;
    public int rank;

    //The price of this asset in U.S. Dollars for 1 unit.
    public double priceUSD;
    public double volume24hrs;
    public double marketCapUSD;

    //The available supply of this asset.
    public double availableSupply;
    public double totalSupply;
    public double maxSupply;

    /**
     * Stores every value as given, with no checks.
     */
    public KoinMarketCap(String id, String code, String name, int rank, double priceUSD, double volume24hrs, double marketCapUSD, double availableSupply, double totalSupply, double maxSupply) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.rank = rank;
        this.priceUSD = priceUSD;
        this.volume24hrs = volume24hrs;
        this.marketCapUSD = marketCapUSD;
        this.availableSupply = availableSupply;
        this.totalSupply = totalSupply;
        this.maxSupply = maxSupply;
    }
}
