package net.galnevex.ecr;

import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import org.junit.jupiter.api.Test;

class TcpJobsTest extends JobsTest {

    static final String HOST = "127.0.0.1";
    int port;
    int closedPort;

    StandIn startStandIn() throws Exception {
        port = StandIn.freePort();
        closedPort = StandIn.freePort();
        return StandIn.tcp(port);
    }

    int port() {
        return missing ? closedPort : port;
    }

    String checkStatus() {
        return ecr.api_TCPIPCheckStatus(HOST, port(), "04!");
    }

    int commTest() {
        return ecr.api_TCPIPTest(HOST, port(), "04!");
    }

    TerminalData terminalId() {
        return ecr.api_TCPIPGetTerminalID(HOST, port(), "07!");
    }

    void merchantDetails(Result<MerchantModel> result) {
        ecr.api_GetTCPIPMerchantDetails(HOST, port(), "0A!", result);
    }

    void transaction(int type, String request, Result<TransactionResponse> result) {
        ecr.api_RequestTCPIPTrxn(HOST, port(), type, 1, request, result);
    }

    void repeat(String request, Result<TransactionResponse> result) {
        ecr.api_RequestTCPIPRepeat(HOST, port(), 1, request, result);
    }

    void reconciliation(String request, Result<ReconResponse> result) {
        ecr.api_RequestTCPIPReconTrxn(HOST, port(), request, result);
    }

    void readSettings(Result<String> result) {
        ecr.api_GetECRDetailsTCP(HOST, port(), "06!", result);
    }

    void writeSettings(String settings) {
        ecr.api_setECRDetailsTCP(HOST, port(), settings, new Result<>());
    }

    @Test
    void disconnectClosesTheLink() throws Exception {
        terminalId(); // leaves its connection open
        long closed = standIn.count("connection closed");
        ecr.api_disconnectTCP();
        StandIn.waitFor(() -> standIn.count("connection closed") > closed);
    }
}
