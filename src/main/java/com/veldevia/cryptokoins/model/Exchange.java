/*
 * Describes one exchange. The four-argument constructor leaves primaryCurrency, countryCode and
 * supportedKoins null and supportsTickerAPI false. AppData looks exchanges up by id to get names
 * and quote currencies.
 */
package com.veldevia.cryptokoins.model;

import java.util.List;

public class Exchange {
    public String id;
    public String name;
    public String webUrl;
    public String androidAppId;
    public String primaryCurrency;
    public String countryCode;
    public boolean supportsTickerAPI;
    public List<String> supportedKoins;

    public Exchange(){
    }

    public Exchange(String id,String name,String webUrl,String androidAppId) {
        this.id= id;
        this.name = name;
        this.webUrl = webUrl;
        this.androidAppId = androidAppId;
    }
}
