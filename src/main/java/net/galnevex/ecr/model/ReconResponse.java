/*
 * Carries a reconciliation reply as nine String properties with no logic of their own: STAN,
 * response code, terminal and merchant IDs, terminal and host totals, terminal details, function
 * code and the HTML receipt. JobsTest expects the terminal and host totals to be equal strings
 * after a matched reconciliation. It also expects the receipt to list the counted transactions, or
 * an escaped NO TRANSACTIONS note when nothing was done since the last reconciliation.
 */
package net.galnevex.ecr.model;

/**
 * Reconciliation reply. ResponseParser fills the fields by reflection (set + tag name), so the
 * setter names follow the names in its RECON_TAGS. Every field starts as "".
 */
public class ReconResponse {
    private String stan;
    private String responseCode;
    private String terminalId;
    private String merchantId;
    /**
     * The totals stay one comma-separated string exactly as received, for example
     * "01,P1,mada,2,15.50,1,2.00,0.00,0.00,0,3,13.50" in JobsTest. Nothing here splits or checks
     * them.
     */
    private String terminalTotal;
    private String hostTotal;
    private String terminalDetails;
    private String functionCode;
    /**
     * The setter is setHtmlReceipt while TransactionResponse exposes getHTMLReceipt. Code that
     * reads both kinds of reply must use the two different spellings.
     */
    private String htmlReceipt;

    public ReconResponse() {
        stan = "";
        responseCode = "";
        terminalId = "";
        merchantId = "";
        terminalTotal = "";
        hostTotal = "";
        terminalDetails = "";
        functionCode = "";
        htmlReceipt = "";
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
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

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTerminalTotal() {
        return terminalTotal;
    }

    public void setTerminalTotal(String terminalTotal) {
        this.terminalTotal = terminalTotal;
    }

    public String getHostTotal() {
        return hostTotal;
    }

    public void setHostTotal(String hostTotal) {
        this.hostTotal = hostTotal;
    }

    public String getTerminalDetails() {
        return terminalDetails;
    }

    public void setTerminalDetails(String terminalDetails) {
        this.terminalDetails = terminalDetails;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public String getHtmlReceipt() {
        return htmlReceipt;
    }

    public void setHtmlReceipt(String htmlReceipt) {
        this.htmlReceipt = htmlReceipt;
    }
}
