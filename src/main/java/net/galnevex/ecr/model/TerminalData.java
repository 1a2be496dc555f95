/*
 * Holds a terminal ID and a response code. The ID starts as an empty string, while the response
 * code stays null until setResponseCode is called.
 */
package net.galnevex.ecr.model;

public class TerminalData {
    private String terminalID;
    private String responseCode;

    public TerminalData() {
        terminalID = "";
    }

    public String getTerminalID() {
        return terminalID;
    }
    public String getResponseCode() {
        return responseCode;
    }
    public void setTerminalID(String id) {
        terminalID = id;
    }
    public void setResponseCode(String res) {
        responseCode = res;
    }
}
