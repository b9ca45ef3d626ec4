/*
 * Exchange rates keyed by currency code, all relative to the single base currency.
 */
package com.veldevia.cryptokoins.model;

import java.util.HashMap;
import java.util.Map;

public class CurrencyRate {
    public String base;
    public Map<String, Double> rates = new HashMap<>();

    CurrencyRate() {
    }
}
