/*
 * Holds a bank card record: a bank id, a bank name and a card number.
 */
package com.zenbeno.model.bean;

import com.google.gson.annotations.SerializedName;

public class UserCardBean {
    private String bankId;
    private String bankName;
    /**
     * Gson reads this field from the JSON key "creditCardId".
     */
    @SerializedName("creditCardId")
    private String cardNum;

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNum() {
        return cardNum;
    }
}
