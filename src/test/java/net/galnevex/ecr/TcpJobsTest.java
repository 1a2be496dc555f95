package net.galnevex.ecr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import net.galnevex.ecr.manager.RequestManager;
import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.utils.Utils;
import org.junit.jupiter.api.Test;

class TcpJobsTest extends JobsTest {

    static final String HOST = "127.0.0.1";
    int port;
    int closedPort;

    /**
     * Both ports come from StandIn.freePort before anything listens, and only port gets a StandIn,
     * so closedPort is never served by this class.
     */
    StandIn startStandIn() throws Exception {
        port = StandIn.freePort();
        closedPort = StandIn.freePort();
        return StandIn.tcp(port);
    }

    int port() {
        // While missing is true every hook targets closedPort, so the same scenarios run against a
        // terminal that does not answer.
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
        // The Result passed here is a fresh one that no caller reads, so a failed write does not
        // surface from this hook.
        ecr.api_setECRDetailsTCP(HOST, port(), settings, new Result<>());
    }

    @Test
    void disconnectClosesTheLink() throws Exception {
        terminalId(); // leaves its connection open
        // The count is taken after terminalId returns, so only a close after this point can
        // satisfy the wait below. An absolute count would already include closes from earlier
        // connections.
        long closed = standIn.count("connection closed");
        ecr.api_disconnectTCP();
        StandIn.waitFor(() -> standIn.count("connection closed") > closed);
    }

    @Test
    void connectsLeaveNoConnectorThreadsBehind() throws Exception {
        // Three warm-up connects create any threads that outlive their first use, so the baseline
        // taken next already includes them. Only leftovers from each connect can then push the
        // count up.
        for (int i = 0; i < 3; i++) {
            terminalId();
        }
        long threads = nioThreads();
        for (int i = 0; i < 5; i++) {
            terminalId();
        }
        // Connector threads may end a little after the call returns, so the test waits for the
        // count to fall back to the baseline rather than reading it once.
        StandIn.waitFor(() -> nioThreads() <= threads);
    }

    private static long nioThreads() {
        // Counts every live thread whose name starts with Nio, taken from the key set of
        // Thread.getAllStackTraces.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Nio")).count();
    }

    @Test
    void replyAndTheIdleStatusInOneRead() throws Exception {
        // After the ACK, the terminal ID frame and the short status frame 01 00 02 FF 39 C4 go out
        // in one write. The host therefore reads both together and must still take the ID from the
        // first frame.
        int port = answerOnce("06", "01000EFF0107DF83083230323430303137A1" + "010002FF39C4");
        assertEquals("20240017", ecr.api_TCPIPGetTerminalID(HOST, port, "07!").getTerminalID());
    }

    @Test
    void ackWithoutReplyEndsInTimeout() throws Exception {
        // The two timeouts are private fields of the RequestManager singleton, set through
        // reflection to 500 so each request below gives up quickly. The finally block sets them to
        // 90000 so later tests do not inherit the short value.
        Field[] timeouts = {RequestManager.class.getDeclaredField("TRX_TIMEOUT"), RequestManager.class.getDeclaredField("RESP_TIMEOUT")};
        for (Field timeout : timeouts) {
            timeout.setAccessible(true);
            timeout.setInt(RequestManager.getInstance(), 500);
        }
        try {
            Result<MerchantModel> merchant = new Result<>();
            // Each terminal here ACKs but never sends a final reply; the repeat and the
            // reconciliation get a status frame (41, 64) first.
            ecr.api_GetTCPIPMerchantDetails(HOST, answerOnce("06"), "0A!", merchant);
            Result<TransactionResponse> repeated = new Result<>();
            ecr.api_RequestTCPIPRepeat(HOST, answerOnce("06", "010002FF41BC"), 1, "9!", repeated);
            Result<ReconResponse> recon = new Result<>();
            ecr.api_RequestTCPIPReconTrxn(HOST, answerOnce("06", "010002FF6499"), "5;1!", recon);
            Result<String> settings = new Result<>();
            ecr.api_GetECRDetailsTCP(HOST, answerOnce("06"), "06!", settings);
            for (Result<?> result : Arrays.asList(merchant, repeated, recon, settings)) {
                assertEquals("-4", result.errorCode);
            }
            // The repeat's 41 status is recorded as a prompt and the request still ends in the
            // timeout, so a prompt does not end the wait.
            assertEquals(Arrays.asList("41"), repeated.prompts);
        } finally {
            for (Field timeout : timeouts) {
                timeout.setInt(RequestManager.getInstance(), 90000);
            }
        }
    }

    /** A terminal for one request that sends each hex string in a write of its own. */
    private static int answerOnce(String... writes) throws Exception {
        // Port 0 lets the system choose a free port, the backlog is 1, and the socket is bound to
        // loopback. It listens from here on, so the port can be returned before the thread reaches
        // accept.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(HOST));
        Thread terminal = new Thread(() -> {
            // Try-with-resources closes the listener together with the accepted socket, so exactly
            // one connection is served.
            try (ServerSocket listening = server; Socket socket = listening.accept()) {
                socket.getInputStream().read(new byte[1024]);
                for (String write : writes) {
                    // The 60 ms sleep before each write keeps the hex strings apart, so the host
                    // normally sees each in a read of its own.
                    Thread.sleep(60);
                    socket.getOutputStream().write(Utils.hexStringToBytes(write));
                }
                // Blocking here keeps the socket open until the host closes it. A host waiting for
                // a reply therefore reaches its own timeout instead of an end of stream.
                socket.getInputStream().read(); // until the host closes
            } catch (Exception e) {
                // the host went away
            }
        });
        terminal.setDaemon(true);
        terminal.start();
        return server.getLocalPort();
    }
}
