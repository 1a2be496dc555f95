package net.galnevex.ecr;

import java.util.List;

import net.galnevex.ecr.manager.RequestManager;
import net.galnevex.ecr.manager.onApiResponseListener;
import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;

/**
 * Facade over RequestManager; every method hands its arguments to the RequestManager instance
 * obtained at construction and adds no logic of its own.
 */
public class ECRWrapper {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null. RequestManager.getInstance() therefore runs the first time this class is used.
     */
    private static ECRWrapper INSTANCE = new ECRWrapper();
    private RequestManager mRequestManager;

    private ECRWrapper() {
        mRequestManager = RequestManager.getInstance();
    }

    public static ECRWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Method to obtain list of available Com ports in device
     * @return Available Ports
     */
    public List<String> getAvailbleCOMPorts(){
        // The list from the manager is passed straight to the caller.
        return mRequestManager.getPorts();
    }

    /**
     * Method to setLogPath
     * @param filePath Absolute Path where the file has to be stored
     */
    public void setLogPath(String filePath) {
        mRequestManager.setLogPath(filePath);
    }

    /**
     * API to check terminal status
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     */
    public String api_TCPIPCheckStatus(String ip, int port, String request) {
        // Synchronous, unlike the merchant, transaction and settlement calls: the terminal's reply
        // comes back as the return value, with no listener.
        return mRequestManager.checkStatusTCP(ip, port, request);
    }

    /**
     * API to check terminal status
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     */
    public String api_CheckStatus(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
        return mRequestManager.checkStatusUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
    }

    /**
     * API to Test Confuguration
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     */
    public int api_CommTest(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
        // The int result is returned unchanged, so its meaning is whatever connectUSBTest defines.
        return mRequestManager.connectUSBTest(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
    }

    /**
     * API to Test Confuguration
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     */
    public int api_TCPIPTest(String ip, int port, String request) {
        // The int result is returned unchanged, with the same meaning as connectTCPTest's result.
        return mRequestManager.connectTCPTest(ip, port, request);
    }

    /**
     * API to obtain Terminal Details
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     */
    public TerminalData api_GetCOMTerminalID(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
        // TerminalData is returned directly. Its terminalID starts as "" and its responseCode as
        // null until the manager fills them.
        return mRequestManager.getTerminalIDUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
    }

    /**
     * API to obtain Terminal Details
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     */
    public TerminalData api_TCPIPGetTerminalID(String ip, int port, String request) {
        return mRequestManager.getTerminalIDTCP(ip, port, request);
    }

    /**
     * API to obtain Merchant Details
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_GetMerchantDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request, onApiResponseListener<MerchantModel> response) {
        // This method returns nothing; the merchant details or any error reach the caller only
        // through the response listener.
        mRequestManager.merchantDetailsUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
    }

    /**
     * API to obtain Merchant Details
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_GetTCPIPMerchantDetails(String ip, int port, String request, onApiResponseListener<MerchantModel> response) {
        // As with the USB variant, the result arrives only through the response listener.
        mRequestManager.merchantDetailsTCP(ip, port, request, response);
    }

    /**
     * API to perform transaction
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param txnType Transaction Type
     * @param ecrRef Transaction Reference Number
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_RequestCOMTrxn(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, int txnType, int ecrRef, String request, onApiResponseListener<TransactionResponse> response) {
        // The transaction result, or an error, is reported only through the response listener.
        // txnType and request are passed on together, so the request must match the transaction
        // type.
        mRequestManager.preformTransactionUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, txnType, request, response);
    }

    /**
     * API to perform transaction
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param txnType Transaction Type
     * @param ecrRef Transaction Reference Number
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_RequestTCPIPTrxn(String ip, int port, int txnType, int ecrRef, String request, onApiResponseListener<TransactionResponse> response) {
        mRequestManager.preformTransactionTCP(ip, port, txnType, request, response);
    }

    /**
     * For disconnecting TCP connection, in case necessary
     */
    public void api_disconnectTCP() {
        // 1 identifies the TCP/IP connection
        mRequestManager.disconnectConnection(1);
    }

    /**
     * For disconnecting USB connection, in case necessary
     */
    public void api_disconnectUSB() {
        // 0 identifies the USB connection
        mRequestManager.disconnectConnection(0);
    }

    /**
     * API to repeat a transaction
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param ecrRef Terminal Transaction Reference
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_RequestCOMRepeat(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, int ecrRef, String request, onApiResponseListener<TransactionResponse> response) {
        // The repeated transaction's result is reported only through the response listener.
        mRequestManager.preformRepeatTransactionUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
    }

    /**
     * API to repeat a transaction
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param ecrRef Terminal Transaction Reference
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_RequestTCPIPRepeat(String ip, int port, int ecrRef, String request, onApiResponseListener<TransactionResponse> response) {
        mRequestManager.preformRepeatTransactionTCP(ip, port, request, response);
    }

    /**
     * API to obtain ECR details
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     */
    public void api_GetECRDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
        // This overload has no listener and returns void, so the caller receives no settings from
        // it. The listener overload below delivers the result.
        mRequestManager.getECRSettings(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
    }

    /**
     * API to obtain ECR details
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     */
    public void api_GetECRDetailsTCP(String ip, int port, String request) {
        // No listener and a void return: the caller gets no settings back from this overload.
        mRequestManager.getECRSettings(ip, port, request);
    }

    /**
     * API to obtain ECR details
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_GetECRDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request, onApiResponseListener<String> response) {
        // Same request as the listener-less overload, but the settings come back as a String
        // through the response listener.
        mRequestManager.getECRSettings(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
    }

    /**
     * API to obtain ECR details
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_GetECRDetailsTCP(String ip, int port, String request, onApiResponseListener<String> response) {
        mRequestManager.getECRSettings(ip, port, request, response);
    }

    /**
     * API to push details to ECR
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_SetECRDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request, onApiResponseListener<String> response) {
        // The outcome of the update is reported only through the response listener.
        mRequestManager.setECRSettings(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
    }

    /**
     * API to push details to ECR
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_setECRDetailsTCP(String ip, int port, String request, onApiResponseListener<String> response) {
        mRequestManager.setECRSettings(ip, port, request, response);
    }

    /**
     * API to perform Settlement
     * @param bPort COM port to which USB is connected
     * @param dwBaudRate Baud Rate
     * @param bParity Parity constants
     * @param bDataBits DataBits constants
     * @param bStopBits StopBits constants
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_RequestReconCOMTrxn(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request, onApiResponseListener<ReconResponse> response) {
        // The settlement result comes back as a ReconResponse through the listener; nothing is
        // returned here.
        mRequestManager.preformReconciliationTransactionUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
    }

    /**
     * API to perform Settlement
     * @param ip IP address of terminal
     * @param port PORT of terminal
     * @param request TLV request
     * @param response Internal callback Interface, look at {@link onApiResponseListener}
     */
    public void api_RequestTCPIPReconTrxn(String ip, int port, String request, onApiResponseListener<ReconResponse> response) {
        mRequestManager.preformReconciliationTransactionTCP(ip, port, request, response);
    }
}
