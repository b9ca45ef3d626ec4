package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the app's backend API (stubs/, not the real server): serves the endpoints of
 * ../shared/PROJECT.md on 127.0.0.1 from a JSON data file (the setting cryptokoins.backend.data,
 * default stubs/backend/data.json), computing each answer from the data and the request. Portfolio
 * edits are kept in memory. A malformed request is answered 400, an unknown token 401, an unknown
 * path or exchange 404.
 */
public class BackendServer {
    private static BackendServer sRunning;

    private final JsonObject mData;
    private final HttpServer mServer;

    private BackendServer(String dataFile, int port) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts the replacement on a free port, unless it runs, and points the app at it through the
     * setting cryptokoins.api. Started again after stop(), it takes the same port.
     */
    public static synchronized void start() throws IOException {
        if (sRunning == null) {
            String api = System.getProperty("cryptokoins.api");
            int port = api == null ? 0 : Integer.parseInt(api.substring(api.lastIndexOf(':') + 1));
            sRunning = new BackendServer(System.getProperty("cryptokoins.backend.data", "stubs/backend/data.json"), port);
            System.setProperty("cryptokoins.api", "http://127.0.0.1:" + sRunning.mServer.getAddress().getPort());
        }
    }

    public static synchronized void stop() {
        sRunning.mServer.stop(0);
        sRunning = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        JsonElement answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), params);
        } catch (IllegalArgumentException e) {
            status = e instanceof NumberFormatException ? 400 : Integer.parseInt(e.getMessage());
            answer = new JsonPrimitive("error " + status);
        }
        if (answer == null) {
            status = 404;
            answer = new JsonPrimitive("not found");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private synchronized JsonElement answer(String path, Map<String, String> params) {
        String exchangeId = params.get("exch");
        switch (path) {
            case "/api/v2/exchange":
                return mData.get("exchanges");
            case "/api/ticker":
                return "all".equals(exchangeId) ? mData.get("prices") : ticker(exchangeId);
            case "/api/app/init":
                return initialData(exchangeId);
            case "/api/news":
                JsonElement news = mData.getAsJsonObject("news").get(params.getOrDefault("lang", "en"));
                return news != null ? news : new JsonArray();
            case "/api/portfolio":
                return portfolio(params.get("token"));
            case "/api/portfolio/edit":
                return edit(portfolio(params.get("token")), params);
        }
        return null;
    }

    private JsonObject ticker(String exchangeId) {
        JsonElement prices = mData.getAsJsonObject("prices").get(exchangeId == null ? "" : exchangeId);
        if (prices == null) {
            return null;
        }
        JsonObject ticker = new JsonObject();
        ticker.add("prices", prices);
        ticker.addProperty("updatedTimeEpoch", System.currentTimeMillis() / 1000);
        return ticker;
    }

    /**
     * The exchange's ticker and opening prices, the rates, the koins it prices and those it supports.
     */
    private JsonObject initialData(String exchangeId) {
        JsonObject ticker = ticker(exchangeId);
        if (ticker == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.add("ticker", ticker);
        data.add("openingPrices", mData.getAsJsonObject("openingPrices").get(exchangeId));
        data.add("currencyRate", mData.get("currencyRate"));
        JsonArray koins = new JsonArray();
        for (JsonElement koin : mData.getAsJsonArray("koins")) {
            if (ticker.getAsJsonObject("prices").has(koin.getAsJsonObject().get("code").getAsString())) {
                koins.add(koin);
            }
        }
        data.add("koins", koins);
        for (JsonElement exchange : mData.getAsJsonArray("exchanges")) {
            if (exchange.getAsJsonObject().get("id").getAsString().equals(exchangeId)) {
                data.add("supportedKoinsList", exchange.getAsJsonObject().get("supportedKoins"));
            }
        }
        return data;
    }

    private JsonObject portfolio(String token) {
        JsonObject portfolio = mData.getAsJsonObject("portfolios").getAsJsonObject(token == null ? "" : token);
        if (portfolio == null) {
            throw new IllegalArgumentException("401");
        }
        return portfolio;
    }

    /**
     * add_transaction adds to the holding at the average cost; edit_koin replaces it; a quantity
     * of 0 removes it. Answers the changed portfolio.
     */
    private JsonObject edit(JsonObject portfolio, Map<String, String> params) {
        String operation = params.get("operation");
        String koin = params.get("koin");
        if (koin == null || !"add_transaction".equals(operation) && !"edit_koin".equals(operation)) {
            throw new IllegalArgumentException("400");
        }
        double quantity = Double.parseDouble(params.getOrDefault("quantity", ""));
        double price = Double.parseDouble(params.getOrDefault("price", ""));
        JsonObject transactions = portfolio.getAsJsonObject("transactions");
        JsonObject held = transactions.getAsJsonObject(koin);
        if (operation.equals("add_transaction") && held != null) {
            double heldQuantity = held.get("quantity").getAsDouble();
            double value = heldQuantity * held.get("costPrice").getAsDouble() + quantity * price;
            quantity += heldQuantity;
            price = value / quantity;
        }
        if (operation.equals("edit_koin") && quantity == 0) {
            transactions.remove(koin);
        } else {
            JsonObject transaction = new JsonObject();
            transaction.addProperty("quantity", quantity);
            transaction.addProperty("costPrice", price);
            transactions.add(koin, transaction);
        }
        return portfolio;
    }
}
