/*
 * Runs every library job through the shared ECRWrapper against a scripted terminal process that is
 * started once per test class. PER_CLASS lets the @BeforeAll and @AfterAll methods be instance
 * methods. Each test reaches the terminal only through the abstract hooks, which a subclass binds
 * to the TCP or the COM calls, and collects listener output in a Result. All tests share one
 * terminal process, and JUnit does not fix their order, so state such as the last transaction and
 * the running totals carries from test to test. Each test gets 30 seconds on a separate thread.
 */
package net.galnevex.ecr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.utils.Constants;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;

/**
 * The library's jobs through ECRWrapper against the terminal stand-in; the subclasses give the
 * link (TCP or serial).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
abstract class JobsTest {

    /**
     * A singleton shared by every test and both subclasses, so settings made through it, such as
     * the log path, stay in force for later tests.
     */
    static final ECRWrapper ecr = ECRWrapper.getInstance();
    StandIn standIn;
    /**
     * Hooks read this on every call to pick an address that does not exist. noTerminal sets it and
     * clears it in a finally block so later tests reach the terminal again.
     */
    boolean missing; // point the calls at a terminal that is not there

    abstract StandIn startStandIn() throws Exception;
    /**
     * Each hook is one ECRWrapper call with the subclass's fixed address and link settings.
     * Listener-based hooks report through the Result they are given instead of returning a value.
     */
    abstract String checkStatus();
    abstract int commTest();
    abstract TerminalData terminalId();
    abstract void merchantDetails(Result<MerchantModel> result);
    abstract void transaction(int type, String request, Result<TransactionResponse> result);
    abstract void repeat(String request, Result<TransactionResponse> result);
    abstract void reconciliation(String request, Result<ReconResponse> result);
    abstract void readSettings(Result<String> result);
    abstract void writeSettings(String settings);

    @BeforeAll
    void start() throws Exception {
        standIn = startStandIn();
    }

    @AfterAll
    void stop() {
        standIn.stop();
    }

    @Test
    void commTestAndStatus() {
        // the comm test first: the status reply is followed by the terminal's idle status
        assertEquals(Constants.SUCCESS, commTest());
        assertEquals("04!", checkStatus());
    }

    /**
     * The log path is set on the shared wrapper, so later tests keep writing to this temp file.
     * The request is expected as unspaced hex, while the responses are expected in spaced hex, and
     * the single byte 06 is logged as its own response line before the frame.
     */
    @Test
    void logsRequestsAndResponses() throws Exception {
        Path log = Files.createTempFile("ecr", ".log");
        ecr.setLogPath(log.toString());
        terminalId();
        String text = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        assertTrue(text.contains("Request : 010003FF0107FA"), text);
        assertTrue(text.contains("Response : 06"), text);
        assertTrue(text.contains("Response : 01 00 0E FF 01 07 DF 83 08"), text);
    }

    @Test
    void readsTheTerminalId() {
        // A successful read gives response code "0". noTerminal shows "-3" when the port cannot be
        // reached.
        TerminalData data = terminalId();
        assertEquals("0", data.getResponseCode());
        assertEquals("20240017", data.getTerminalID());
    }

    @Test
    void merchantDetailsInEnglishAndArabic() {
        Result<MerchantModel> result = new Result<>();
        merchantDetails(result);
        MerchantModel merchant = result.success;
        assertEquals("GALNEVEX STORE", merchant.getMerchantNameEng());
        assertEquals("KING FAHD ROAD", merchant.getMerchantAddrEng());
        assertEquals("RIYADH 12221", merchant.getMerchantAddrEng2());
        // code page bytes in visual order come out in reading order
        assertEquals("ﻧﻭﺭ", merchant.getMerchantNameArb().replace("\u200F", ""));
        assertEquals("اﻝﺭﻳﺎﺽ", merchant.getMerchantAddrArb().replace("\u200F", ""));
        assertEquals("١۲۲۲١", merchant.getMerchantAddrArb2().replace("\u200F", ""));
    }

    @Test
    void purchaseWithReceipt() {
        Result<TransactionResponse> result = new Result<>();
        // The last field before '!' is the ECR reference, which comes back left-padded with zeros
        // to 16 digits: 42 becomes "0000000000000042". The prompts 41 and 43 must arrive in that
        // order and before the result.
        transaction(Constants.PURCHASE, "10.00;1;42!", result);
        TransactionResponse response = result.success;
        assertEquals(Arrays.asList("41", "43"), result.prompts);
        assertEquals("10.00", response.getAmount());
        assertEquals("0000000000000042", response.getEcrRef());
        assertEquals("000", response.getResponseCode());
        assertEquals("28/12", response.getExpirydate());
        assertEquals("20240017", response.getTerminalId());
        assertEquals(0, response.getApiResponse());
        String receipt = response.getHTMLReceipt();
        assertTrue(receipt.contains("GALNEVEX STORE") && receipt.contains("ﻧ\u200Fﻭ\u200Fﺭ"), receipt);
        assertTrue(receipt.contains("SAR 10.00") && receipt.contains("مقبولة") && receipt.contains("APPROVED"), receipt);
        assertTrue(receipt.contains(response.getRRN()) && receipt.contains("APPROVAL CODE " + response.getAuthCode()), receipt);
        assertTrue(receipt.contains("الشبكة السعودية للمدفوعات") && receipt.contains("CARDHOLDER PIN VERIFIED"), receipt);
    }

    @Test
    void everyTransactionType() {
        // Each row holds the type code, the request string, the expected amount and a label that
        // the receipt must contain. The reversal request carries no amount and expects 3.00
        // because it reverses the refund in the row just before it.
        String[][] requests = {
                {"1", "20.00;5.00;1;2!", "20.00", "PURCHASE WITH NAQD"},
                {"2", "3.00;635100000001;20261217;1;3!", "3.00", "REFUND"},
                {"3", "1;4!", "3.00", "REVERSAL"}, // reverses the refund
                {"12", "7.00;1;5!", "7.00", "AUTHORIZATION"},
                {"13", "7.00;635100000001;20261217;123456;1;6!", "7.00", "PURCHASE ADVICE"},
                {"14", "8.00;1;7!", "8.00", "CASH ADVANCE"},
                {"15", "7.00;635100000001;20261217;123456;1;8!", "7.00", "PRE-AUTH VOID"}};
        for (String[] request : requests) {
            Result<TransactionResponse> result = new Result<>();
            transaction(Integer.parseInt(request[0]), request[1], result);
            assertNull(result.errorCode, request[3]);
            assertEquals(request[2], result.success.getAmount(), request[3]);
            // This takes the single digit before '!' and pads it to 16 digits, so
            // "20.00;5.00;1;2!" expects "0000000000000002". The check works only while every
            // reference in the table is one digit.
            assertEquals("000000000000000" + request[1].charAt(request[1].length() - 2), result.success.getEcrRef());
            assertTrue(result.success.getHTMLReceipt().contains(request[3]), request[3]);
        }
        // The first NAQD row above checks only the main amount, so the same request is sent again
        // here to check that the 5.00 arrives as the additional amount.
        Result<TransactionResponse> naqd = new Result<>();
        transaction(Constants.PURCHASE_NAQD, "20.00;5.00;1;2!", naqd);
        assertEquals("5.00", naqd.success.getAddtlAmount());
    }

    @Test
    void declineReachesOnError() {
        Result<TransactionResponse> result = new Result<>();
        transaction(Constants.PURCHASE, "6000.00;1;1!", result);
        assertNull(result.success);
        assertEquals(Arrays.asList("41", "43"), result.prompts);
        assertEquals("77", result.errorCode);
        assertEquals("Maximum Amount Limit Exceeded", result.errorMessage);
    }

    @Test
    void repeatSendsTheLastTransactionAgain() {
        Result<TransactionResponse> purchase = new Result<>();
        transaction(Constants.PURCHASE, "12.00;1;9!", purchase);
        Result<TransactionResponse> repeated = new Result<>();
        repeat("9!", repeated);
        assertEquals("12.00", repeated.success.getAmount());
        assertEquals(purchase.success.getStan(), repeated.success.getStan());
        assertEquals(purchase.success.getRRN(), repeated.success.getRRN());
    }

    @Test
    void reconciliationTotalsThenStartAgain() {
        reconciliation("5;1!", new Result<>());
        transaction(Constants.PURCHASE, "10.00;1;1!", new Result<>());
        transaction(Constants.PURCHASE, "5.50;1;2!", new Result<>());
        transaction(Constants.REFUND, "2.00;635100000001;20261217;1;3!", new Result<>());

        Result<ReconResponse> result = new Result<>();
        reconciliation("5;1!", result);
        ReconResponse recon = result.success;
        assertEquals(Arrays.asList("64"), result.prompts);
        assertEquals("500", recon.getResponseCode());
        assertEquals("01,P1,mada,2,15.50,1,2.00,0.00,0.00,0,3,13.50", recon.getTerminalTotal());
        assertEquals(recon.getTerminalTotal(), recon.getHostTotal());
        String receipt = recon.getHtmlReceipt();
        assertTrue(receipt.contains("TOTALS MATCHED") && receipt.contains("SPAN"), receipt);
        assertTrue(receipt.contains("<tr><td>TOTAL DB</td><td>2</td><td>15.50</td></tr>"), receipt);
        assertTrue(receipt.contains("<tr><td>REFUND</td><td>1</td><td>2.00</td></tr>"), receipt);
        assertTrue(!receipt.contains("NO TRANSACTIONS"), receipt);

        // A reconciliation straight after another sees no new transactions. The totals come back
        // as zeros and the receipt carries the HTML-escaped NO TRANSACTIONS note.
        Result<ReconResponse> again = new Result<>();
        reconciliation("5;1!", again);
        assertEquals("01,P1,mada,0,0.00,0,0.00,0.00,0.00,0,0,0.00", again.success.getTerminalTotal());
        assertTrue(again.success.getHtmlReceipt().contains("&lt;NO TRANSACTIONS&gt"));
    }

    @Test
    void settingsWrittenThenReadBack() throws Exception {
        // Each pair holds a value to write and the text that reading the settings back must then
        // return.
        for (String[] settings : new String[][] {{"105", "Enable,Disable,38400"}, {"116", "Enable,Enable,115200"}}) {
            writeSettings(settings[0]);
            // over TCP the write does not wait for the terminal's ACK: let it pass before the next call
            Thread.sleep(300);
            Result<String> read = new Result<>();
            readSettings(read);
            assertEquals(settings[1], read.success);
        }
    }

    @Test
    void noTerminal() {
        missing = true;
        try {
            assertEquals(Constants.COM_FAIL, commTest());
            assertEquals("-3", terminalId().getResponseCode());
            Result<MerchantModel> merchant = new Result<>();
            merchantDetails(merchant);
            Result<TransactionResponse> purchase = new Result<>();
            transaction(Constants.PURCHASE, "10.00;1;1!", purchase);
            Result<TransactionResponse> repeated = new Result<>();
            repeat("9!", repeated);
            Result<ReconResponse> recon = new Result<>();
            reconciliation("5;1!", recon);
            Result<String> settings = new Result<>();
            readSettings(settings);
            for (Result<?> result : Arrays.asList(merchant, purchase, repeated, recon, settings)) {
                assertEquals("-3", result.errorCode);
                assertEquals("COM FAILED", result.errorMessage);
            }
            assertEquals("", checkStatus());
        } finally {
            missing = false;
        }
    }
}
