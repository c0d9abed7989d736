package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * A purchasable charge package. Unlike the other models here, it is not Serializable. Prices are
 * whole ints as sent.
 */
public class ChargePackage {

    @SerializedName("id")
    private int id;

    @SerializedName("description")
    private String description;

    @SerializedName("price")
    private int price;

    @SerializedName("discountPercent")
    private int discountPercent;

    @SerializedName("finalPrice")
    private int finalPrice;

    @SerializedName("title")
    private String title;

    /**
     * Number of remaining packages.
     */
    @SerializedName("stock")
    private int stock;


    /**
     * Returns the identifier of this package.
     */
    public final int getId() {
        return id;
    }

    /**
     * Returns a text which describes this product.
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Returns the final price of this product for the user.
     */
    public final int getFinalPrice() {
        // Read from the response as sent. It is not computed here from price and discountPercent.
        return finalPrice;
    }

    /**
     * Returns the original price of this product.
     */
    public final int getPrice() {
        return price;
    }

    /**
     * Returns the name of this product.
     */
    public final String getTitle() {
        return title;
    }
}
