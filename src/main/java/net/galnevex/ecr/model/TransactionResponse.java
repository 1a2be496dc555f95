/*
 * Carries the fields of one transaction result plus an integer API status. The constructor sets
 * every string field to "" rather than null, so the getters of an unfilled response return empty
 * strings. apiResponse starts at -1 so callers can tell whether a status was ever recorded. The
 * getters and setters read and write the fields directly, with no validation or conversion.
 */
package net.galnevex.ecr.model;

public class TransactionResponse {
    private String pan;
    private String amount;
    private String stan;
    private String trxDT;
    private String expiryDate;
    private String RRN;
    private String authCode;
    private String responseCode;
    private String terminalId;
    private String schemeId;
    private String merchantId;
    private String addtlAmount;
    private String ecrRef;
    private String htmlReceipt;

    /**
     * An integer status kept apart from the string responseCode; the two are set independently, so
     * one can be filled while the other keeps its default.
     */
    private int apiResponse;

    // Setup dummy value to check if api respnse is success or not
    public TransactionResponse() {

        apiResponse = -1;

        // Empty defaults let callers compare or concatenate any field without null checks, even
        // when only some fields were set.
        pan = "";
        amount = "";
        stan = "";
        trxDT = "";
        expiryDate = "";
        RRN = "";
        authCode = "";
        responseCode = "";
        terminalId = "";
        schemeId = "";
        merchantId = "";
        addtlAmount = "";
        ecrRef = "";
        htmlReceipt = "";
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getTrxDT() {
        return trxDT;
    }

    public void setTrxDT(String trxDT) {
        this.trxDT = trxDT;
    }

    public String getExpirydate() {
        return expiryDate;
    }

    /**
     * The setter is named setExpiryDate while the getter is getExpirydate; both spellings form the
     * public API of this field.
     */
    public void setExpiryDate(String expirydate) {
        this.expiryDate = expirydate;
    }

    public String getRRN() {
        return RRN;
    }

    public void setRRN(String RRN) {
        this.RRN = RRN;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAddtlAmount() {
        return addtlAmount;
    }

    public void setAddtlAmount(String addtlAmount) {
        this.addtlAmount = addtlAmount;
    }

    public String getEcrRef() {
        return ecrRef;
    }

    public void setEcrRef(String ecrRef) {
        this.ecrRef = ecrRef;
    }

    /*
     * Method to fetch the API response status
     * -1 until it is set
     * */
    public int getApiResponse() {
        return apiResponse;
    }

    /**
     * Overwrites the -1 default; storing -1 again makes the response look as if no status was ever
     * set.
     */
    public void setApiResponse(int apiResp) {
        this.apiResponse = apiResp;
    }


    /*
    * Method to get back HTML Receipt
    * */
    public String getHTMLReceipt(){
        return htmlReceipt;
    }

    /**
     * The receipt field is reached only through getHTMLReceipt and setHTMLReceipt, not names
     * derived from htmlReceipt.
     */
    public void setHTMLReceipt(String htmlRecp){
        htmlReceipt = htmlRecp;
    }

}
