/*
 * Checks the hex request frames RequestHandler builds from request texts. body() verifies a
 * frame's leading 01, its two-byte length and its XOR check byte, then returns the body. Each test
 * compares that body with the expected FF 01, type byte and tags. ascii and repeat build the
 * expected tag values, and packsEachTag covers how single tags are padded and encoded.
 */
package net.galnevex.ecr.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RequestHandlerTest {

    RequestHandler handler = new RequestHandler();

    static String ascii(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }

    static String repeat(String text, int times) {
        // A new char array holds only '\0', so replacing each with text repeats it: "F" three
        // times gives "FFF", and zero times gives "".
        return new String(new char[times]).replace("\0", text);
    }

    // checks 01 | body length | body | XOR of length and body, and gives the body
    static String body(String frame) {
        assertEquals("01", frame.substring(0, 2));
        // Drops the leading 01 and the trailing check byte, leaving the length field followed by
        // the body.
        String counted = frame.substring(2, frame.length() - 2);
        // The byte count less the two length bytes must equal the length field: "010003FF0107FA"
        // leaves 0003FF0107, five bytes, and 5 - 2 = 3.
        assertEquals(counted.length() / 2 - 2, Integer.parseInt(counted.substring(0, 4), 16), frame);
        // The XOR runs over the length and body bytes: for that frame 00 ^ 03 ^ FF ^ 01 ^ 07 = FA,
        // the last byte.
        int lrc = 0;
        for (int i = 0; i < counted.length(); i += 2) {
            lrc ^= Integer.parseInt(counted.substring(i, i + 2), 16);
        }
        assertEquals(String.format("%02X", lrc), frame.substring(frame.length() - 2), frame);
        return counted.substring(4);
    }

    @Test
    void framesTheFixedRequestsAsTheManagerSendsThem() {
        assertEquals("FF0107", body("010003FF0107FA"));
        assertEquals("FF0104", body("010003FF0104F9"));
    }

    @Test
    void salesFramesCarryTypeByteTlvsAndTrailer() {
        // The purchase body is type 00, then DF04 with 10.00 as six BCD bytes, then DF61 with "1"
        // padded to ten bytes with FF. DF81 follows with "42" left-padded with ASCII zeros to
        // sixteen characters, and a closing 11 ends it.
        assertEquals("FF0100" + "DF0406000000001000" + "DF610A" + ascii("1") + repeat("F", 18)
                + "DF8110" + repeat("30", 14) + ascii("42") + "11",
                body(handler.preparePurchaseRequest("10.00;1;42!", 0)));
        assertTrue(body(handler.preparePurchaseRequest("20.00;5.00;1;2!", 1))
                .startsWith("FF0100DF0406000000002000DF3606000000000500DF610A"));
        assertTrue(body(handler.preparePurchaseRequest("1;4!", 3)).startsWith("FF0103DF610A"));
        // The type argument becomes the third body byte as it stands: 12 gives 0C and 13 gives 0D.
        assertTrue(body(handler.preparePurchaseRequest("7.00;1;5!", 12)).startsWith("FF010CDF0406"));
        assertTrue(body(handler.preparePurchaseRequest("7.00;635100000001;20261217;123456;1;6!", 13))
                .startsWith("FF010DDF0406000000000700DF250C" + ascii("635100000001") + "DF2408" + ascii("20261217")
                        + "DF3806" + ascii("123456")));
        assertTrue(body(handler.preparePurchaseRequest("8.00;1;7!", 14)).startsWith("FF010EDF0406"));
        assertTrue(body(handler.preparePurchaseRequest("7.00;635100000001;20261217;123456;1;8!", 15)).startsWith("FF010F"));
        // a refund names the card when it has six fields
        assertTrue(body(handler.preparePurchaseRequest("3.00;635100000001;20261217;5888450000001234;1;3!", 2))
                .contains("DF0210" + ascii("5888450000001234") + "DF610A"));
        // With five fields a refund goes from DF24 straight to DF61 and carries no DF02 card tag.
        assertTrue(body(handler.preparePurchaseRequest("3.00;635100000001;20261217;1;3!", 2))
                .startsWith("FF0102DF0406000000000300DF250C" + ascii("635100000001") + "DF2408" + ascii("20261217") + "DF610A"));
    }

    @Test
    void fieldCountIsCheckedUnlessTheRequestEndsInBang() {
        // Without a closing '!' a purchase needs three fields, so two give an empty string.
        // "10.00;1;1;" still counts as three, and its last field goes into DF81.
        assertEquals("", handler.preparePurchaseRequest("10.00;1", 0));
        assertEquals("FF0100DF0406000000001000DF610A" + ascii("1") + repeat("F", 18) + "DF8110" + repeat("30", 15)
                + ascii("1") + "11", body(handler.preparePurchaseRequest("10.00;1;1;", 0)));
        assertEquals("", handler.preparePurchaseRequest("3.00;635100000001;20261217;1", 2));
        assertEquals("", handler.preparePurchaseRequest("8.00;1;7;", 14)); // no count for cash advance
    }

    @Test
    void repeatAndReconciliationTakeTheirTypeFromTheRequest() {
        // Type -2 takes the type byte from the hex digits before '!', so "9!" gives 09. Type -3
        // takes it from the first field and puts the second into DF61.
        assertEquals("FF0109", body(handler.preparePurchaseRequest("9!", -2)));
        assertEquals("FF0104", body(handler.preparePurchaseRequest("04!", -2)));
        assertEquals("FF0105DF610A" + ascii("1") + repeat("F", 18), body(handler.preparePurchaseRequest("5;1!", -3)));
    }

    @Test
    void packsEachTag() {
        // An amount loses its comma and point and becomes twelve BCD digits: "1,000.50" gives
        // 000000100050.
        assertEquals("06000000100050", handler.packTLV("04", "1,000.50"));
        assertEquals("06000000000500", handler.packTLV("36", "5.00"));
        assertEquals("10" + repeat("30", 14) + ascii("12"), handler.packTLV("81", "12"));
        // Tag 61 pads its ASCII with FF bytes on the right up to ten bytes, while tag 24 left-pads
        // with zeros to eight digits.
        assertEquals("0A" + ascii("12") + repeat("F", 16), handler.packTLV("61", "12"));
        assertEquals("08" + ascii("00001217"), handler.packTLV("24", "1217"));
        assertEquals("06" + ascii("123456"), handler.packTLV("38", "123456"));
        // A tag the handler does not know packs to an empty string.
        assertEquals("", handler.packTLV("99", "1"));
    }
}
