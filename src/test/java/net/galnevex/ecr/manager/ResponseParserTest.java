/*
 * Checks how ResponseParser reads the spaced hex text of terminal frames. getValue finds a DF tag
 * and decodes its value by tag (BCD amounts, expiry, ASCII text), while getRawValue returns the
 * value's spaced hex unchanged. The other tests cover status codes and their routing, the settings
 * reply and the reconciliation receipt. tlv builds test tags with one-byte, 81 or 82 length forms,
 * so short and long values come from one helper.
 */
package net.galnevex.ecr.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.galnevex.ecr.model.ReconResponse;
import org.junit.jupiter.api.Test;

class ResponseParserTest {

    ResponseParser parser = new ResponseParser();

    // the spaced hex text the connections hand on
    static String spaced(String hex) {
        // Adds a space after every two characters except the final pair, so "0106" becomes "01
        // 06".
        return hex.replaceAll("(..)(?!$)", "$1 ");
    }

    static String tlv(String tag, String value) {
        String hex = RequestHandlerTest.ascii(value);
        int length = hex.length() / 2;
        // Lengths up to 127 take one byte, 128 to 255 take 81 plus one byte, and longer ones take
        // 82 plus two. A 312-byte value gets 82 0138.
        return "DF" + tag + (length > 255 ? "82" + String.format("%04X", length)
                : (length > 127 ? "81" : "") + String.format("%02X", length)) + hex;
    }

    @Test
    void decodesAmountsExpiryAndText() {
        // The length field 0025 counts the 37 body bytes: FF0100, two 9-byte amounts, the 5-byte
        // expiry and the 11-byte DF83 tag.
        String frame = spaced("010025FF0100" + "DF0406000000012345" + "DF3606000000000050" + "DF0E022812"
                + tlv("83", "20240017") + "00");
        // DF04 000000012345 reads as 123.45 and DF36 000000000050 as 0.50, so the last two digits
        // are the fraction.
        assertEquals("123.45", parser.getValue(frame, "DF 04"));
        assertEquals("0.50", parser.getValue(frame, "DF 36"));
        assertEquals("28/12", parser.getValue(frame, "DF 0E"));
        assertEquals("20240017", parser.getValue(frame, "DF 83"));
        // A tag absent from the frame gives an empty string rather than an error.
        assertEquals("", parser.getValue(frame, "DF 25"));
        assertEquals("32 30 32 34 30 30 31 37", parser.getRawValue(frame, "DF 83"));
    }

    @Test
    void readsExtendedLengths() {
        // longTotals is 132 characters and longerTotals 312, so DF93 uses the 81 length form and
        // DF95 the 82 form.
        String longTotals = "01,P1,mada," + RequestHandlerTest.repeat("0,", 60) + "9";
        String longerTotals = "01,P1,mada," + RequestHandlerTest.repeat("0,", 150) + "9";
        String merchant = "6.0|" + RequestHandlerTest.repeat("GALNEVEX STORE|", 10);
        String frame = spaced("010000FF0105" + tlv("93", longTotals) + tlv("95", longerTotals) + tlv("94", "01,P1")
                + tlv("91", merchant) + tlv("88", RequestHandlerTest.repeat("5411", 70)) + "00");
        assertEquals(longTotals, parser.getValue(frame, "DF 93"));
        assertEquals(longerTotals, parser.getValue(frame, "DF 95"));
        assertEquals("01,P1", parser.getValue(frame, "DF 94"));
        // the receipt tags keep their hex
        assertEquals(spaced(RequestHandlerTest.ascii(merchant)), parser.getRawValue(frame, "DF 91"));
        assertEquals(spaced(RequestHandlerTest.repeat("35343131", 70)), parser.getRawValue(frame, "DF 88"));
    }

    @Test
    void statusCodesAndTheirRouting() {
        // A status frame yields its code byte, 41 here; a lone 06 ACK yields -1.
        assertEquals("41", parser.parseOtherResponse("01 00 02 FF 41 BC"));
        assertEquals("-1", parser.parseOtherResponse("06"));
        assertEquals("Maximum Amount Limit Exceeded", parser.getErrorMessage("77"));
        // A code with no known message gives UNKNOWN.
        assertEquals("UNKNOWN", parser.getErrorMessage("ZZ"));
        // a prompt keeps the host waiting, a prompt that is an error stops it, anything else is an error
        assertTrue(parser.isECR("41") && !parser.isError("41"));
        assertTrue(parser.isECR("64") && !parser.isError("64"));
        assertTrue(parser.isECR("53") && parser.isError("53"));
        assertFalse(parser.isECR("77") || parser.isECR("07"));
    }

    @Test
    void readsTheSettings() {
        // DF0D "013" reads as Disable,Enable,19200 and "101" as Enable,Disable,2400. Each of the
        // first two digits switches one option, and the third selects the speed.
        assertEquals("Disable,Enable,19200", parser.parseGetSettingDetails(spaced("010009FF0106DF0D03303133C8")));
        assertEquals("Enable,Disable,2400", parser.parseGetSettingDetails(spaced("010009FF0106DF0D03313031C8")));
    }

    @Test
    void reconciliationReceiptTellsUnmatchedTotalsAndEmptySchemes() {
        String zero = "01,VC,visa,0,0.00,0,0.00,0.00,0.00,0,0,0.00";
        // DF93 and DF94 are equal, yet with DF27 set to 501 the receipt is expected to say TOTALS
        // UNMATCHED. Every count is zero, so the scheme line should read NO TRANSACTIONS. The
        // receipt date is taken from the start of DF89.
        String frame = spaced("010000FF0105" + tlv("0B", "000007") + tlv("27", "501") + tlv("93", zero)
                + tlv("94", zero) + tlv("95", "01,VC,visa,0,0.00,0,0.00,0,0.00,0,0.00,0,0.00,0,0.00")
                + tlv("89", "261217224500|261217224510") + "00");
        ReconResponse recon = parser.parseReconResponse(frame);
        assertEquals("501", recon.getResponseCode());
        assertEquals("000007", recon.getStan());
        String receipt = recon.getHtmlReceipt();
        assertTrue(receipt.contains("TOTALS UNMATCHED") && receipt.contains("VISA"), receipt);
        assertTrue(receipt.contains("&lt;NO TRANSACTIONS&gt") && receipt.contains("17/12/2026"), receipt);
    }
}
