/*
 * Holds a merchant's name and two address lines, each kept in English and in Arabic, as six plain
 * getter and setter pairs with no checks. JobsTest receives a filled instance through the listener
 * passed to api_GetMerchantDetails. It compares the Arabic values after removing U+200F marks, so
 * those marks can sit between the letters.
 */
package net.galnevex.ecr.model;

/**
 * Merchant details from the terminal; every String field starts as "".
 */
public class MerchantModel {
    private String merchantNameEng;
    private String merchantNameArb;
    private String merchantAddrEng;
    private String merchantAddrArb;
    private String merchantAddrEng2;
    private String merchantAddrArb2;

    /**
     * Starting every field at "" means a getter returns an empty string rather than null for any
     * field that was never set. Setters store whatever they are given, null included, so that
     * guarantee lasts only until the first setter call.
     */
    public MerchantModel() {
        merchantNameEng = "";
        merchantNameArb = "";
        merchantAddrEng = "";
        merchantAddrArb = "";
        merchantAddrEng2 = "";
        merchantAddrArb2 = "";
    }

    public String getMerchantNameEng() {
        return merchantNameEng;
    }

    public void setMerchantNameEng(String merchantNameEng) {
        this.merchantNameEng = merchantNameEng;
    }

    public String getMerchantNameArb() {
        return merchantNameArb;
    }

    public void setMerchantNameArb(String merchantNameArb) {
        this.merchantNameArb = merchantNameArb;
    }

    public String getMerchantAddrEng() {
        return merchantAddrEng;
    }

    public void setMerchantAddrEng(String merchantAddrEng) {
        this.merchantAddrEng = merchantAddrEng;
    }

    public String getMerchantAddrArb() {
        return merchantAddrArb;
    }

    public void setMerchantAddrArb(String merchantAddrArb) {
        this.merchantAddrArb = merchantAddrArb;
    }

    public String getMerchantAddrEng2() {
        return merchantAddrEng2;
    }

    public void setMerchantAddrEng2(String merchantAddrEng2) {
        this.merchantAddrEng2 = merchantAddrEng2;
    }

    public String getMerchantAddrArb2() {
        return merchantAddrArb2;
    }

    public void setMerchantAddrArb2(String merchantAddrArb2) {
        this.merchantAddrArb2 = merchantAddrArb2;
    }
}
