/*
 * Binds JobsTest's hooks to ECRWrapper's COM calls, all with the same port settings, over a socat
 * pty pair. It adds serial-only tests: the port appears in the port list, disconnect closes the
 * device, SerialConnection can be connected twice and disconnected without sending, and
 * SerialConnectionWin7 splits one read holding two frames. Whether the port is open is checked
 * through /proc/self/fd, so these tests need Linux.
 */
package net.galnevex.ecr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;
import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.usb.SerialConnection;
import net.galnevex.ecr.usb.SerialConnectionWin7;
import net.galnevex.ecr.utils.Utils;
import org.junit.jupiter.api.Test;

/** Over a socat pty pair; the library's end is named so that jssc lists it as a serial port. */
class SerialJobsTest extends JobsTest {

    /**
     * The library's end of the pty pair, named so that it appears among the serial ports the
     * library lists.
     */
    static final String ECR_END = "/dev/ttyS97";
    /**
     * The terminal process's end, kept in the temp directory.
     */
    static final String TERMINAL_END = System.getProperty("java.io.tmpdir") + File.separator + "ecr-terminal";

    StandIn startStandIn() throws Exception {
        return StandIn.serial(TERMINAL_END, ECR_END);
    }

    String port() {
        // No pty is ever created at this path, so every call that tries to open it fails.
        return missing ? "/dev/ttyS98-missing" : ECR_END;
    }

    String checkStatus() {
        return ecr.api_CheckStatus(port(), 115200, 0, 8, 1, "04!");
    }

    int commTest() {
        return ecr.api_CommTest(port(), 115200, 0, 8, 1, "04!");
    }

    TerminalData terminalId() {
        return ecr.api_GetCOMTerminalID(port(), 115200, 0, 8, 1, "07!");
    }

    void merchantDetails(Result<MerchantModel> result) {
        ecr.api_GetMerchantDetails(port(), 115200, 0, 8, 1, "0A!", result);
    }

    void transaction(int type, String request, Result<TransactionResponse> result) {
        ecr.api_RequestCOMTrxn(port(), 115200, 0, 8, 1, type, 1, request, result);
    }

    void repeat(String request, Result<TransactionResponse> result) {
        ecr.api_RequestCOMRepeat(port(), 115200, 0, 8, 1, 1, request, result);
    }

    void reconciliation(String request, Result<ReconResponse> result) {
        ecr.api_RequestReconCOMTrxn(port(), 115200, 0, 8, 1, request, result);
    }

    void readSettings(Result<String> result) {
        ecr.api_GetECRDetails(port(), 115200, 0, 8, 1, "06!", result);
    }

    void writeSettings(String settings) {
        ecr.api_SetECRDetails(port(), 115200, 0, 8, 1, settings, new Result<>());
    }

    @Test
    void listsSerialPorts() {
        assertTrue(ecr.getAvailbleCOMPorts().contains(ECR_END), ecr.getAvailbleCOMPorts().toString());
    }

    @Test
    void disconnectClosesThePort() throws Exception {
        checkStatus(); // leaves the port open
        assertTrue(portOpen());
        ecr.api_disconnectUSB();
        assertFalse(portOpen());
        Thread.sleep(300); // the terminal's idle status after the status reply finds the port closed
    }

    @Test
    void portUsedTwiceOrNotAtAll() throws Exception {
        // Uses the connection class directly with a null listener, so the replies are observed
        // only through the terminal's printed lines.
        SerialConnection link = SerialConnection.getInstance(null);
        assertTrue(link.connect(ECR_END, 115200, 0, 8, 1));
        link.disconnect(); // nothing was sent
        assertFalse(portOpen());
        assertTrue(link.connect(ECR_END, 115200, 0, 8, 1));
        // The terminal prints a line starting "request type 07" for each such request it receives.
        // Counting those lines before and after each send shows that each send arrived exactly
        // once.
        long asked = standIn.count("request type 07");
        link.sendMessage("010003FF0107FA");
        StandIn.waitFor(() -> standIn.count("request type 07") == asked + 1);
        link.sendMessage("010003FF0107FA"); // a send purges what is still unsent
        StandIn.waitFor(() -> standIn.count("request type 07") == asked + 2);
        Thread.sleep(300); // the replies come in before the port closes
        link.disconnect();
    }

    private boolean portOpen() throws Exception {
        // Resolves the pty link to its real device, then looks for any of this process's open file
        // descriptors whose link points at that device.
        Path device = Paths.get(ECR_END).toRealPath();
        try (java.util.stream.Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(device);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    /**
     * The first part sends a real request and checks that the single byte 06 arrives as its own
     * message just before the reply frame. The second part feeds serialEvent a hand-made data
     * event holding two frames back to back, which must come out as two spaced-hex messages.
     */
    @Test
    void jSerialCommLinkReassemblesFrames() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        SerialConnectionWin7 link = SerialConnectionWin7.getInstance(messages::add);
        assertTrue(link.connect(ECR_END, 115200, 0, 8, 1));
        try {
            Thread.sleep(200); // what an earlier exchange left on the line comes in first, on its own
            link.sendMessage("010003FF0107FA");
            String frame = "01 00 0E FF 01 07 DF 83 08 32 30 32 34 30 30 31 37 A1";
            StandIn.waitFor(() -> messages.contains(frame));
            assertEquals("06", messages.get(messages.indexOf(frame) - 1), messages.toString());
            // a read that holds a frame and the next one
            messages.clear();
            link.serialEvent(new SerialPortEvent(SerialPort.getCommPort(ECR_END), SerialPort.LISTENING_EVENT_DATA_RECEIVED,
                    Utils.hexStringToBytes(frame.replace(" ", "") + "010002FF39C4")));
            assertEquals(Arrays.asList(frame, "01 00 02 FF 39 C4"), messages);
        } finally {
            link.disconnect();
        }
    }
}
