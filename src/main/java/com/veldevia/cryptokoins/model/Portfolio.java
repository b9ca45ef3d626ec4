package com.veldevia.cryptokoins.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Transactions are keyed by koin code, one entry per koin.
 */
public class Portfolio {
    //Cost price in portfolio base currency and current networth (current worth calculated based on current prices of underlying assets)
    public String baseCurrency;
    public double startOfDayNetWorth = 0;
    public double currentNetWorth = 0;
    public double totalCostPrice = 0;
    /**
     * Multiplies base-currency amounts into exchange currency. 1 means no conversion.
     */
    public double portfolioToExchangeConversionRate = 1;
    public Map<String, Transaction> transactions = new HashMap<>();

    Portfolio() {
    }
}
