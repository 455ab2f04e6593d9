package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A store product as listed by getProductList. The game hands the same JSON back to purchase,
 * where Gson fills these fields again, so the field names are the JSON keys.
 */
public class Product implements Serializable {

    /**
     * Gson reads and writes these fields directly, with no getters or constructor involved.
     * Renaming a field changes its JSON key and breaks the game's round trip to purchase.
     */
    private String productId;
    private String title;
    /**
     * The price in currency units (not micros).
     */
    private BigDecimal price;
    private String currencyCode;
    /**
     * The price as the store formats it for display, e.g. "¥120".
     */
    private String priceText;
    private String description;
    /**
     * The store's own JSON of the product, handed back to the store when it is purchased.
     */
    private String productDetail;

    public Product(String productId, String title, BigDecimal price, String currencyCode,
                   String priceText, String description, String productDetail) {
        this.productId = productId;
        this.title = title;
        // Gson writes the BigDecimal as a plain JSON number, e.g. 1.99, so the decimal is kept
        // exactly.
        this.price = price;
        this.currencyCode = currencyCode;
        this.priceText = priceText;
        this.description = description;
        this.productDetail = productDetail;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getDescription() {
        return description;
    }

    public String getProductDetail() {
        return productDetail;
    }

    /**
     * Null fields are left out, so a product with a null productDetail has no such key in the
     * JSON.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
