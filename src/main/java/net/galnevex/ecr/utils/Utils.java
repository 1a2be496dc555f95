package net.galnevex.ecr.utils;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Hex, padding and LRC helpers for the frames, text decoding for the terminal's fields, and the
 * pieces of the purchase receipt.
 */
public class Utils {

    private static final ArabicMappingClass mArabicMapping = new ArabicMappingClass();

    // Arabic names of the schemes and transaction types, as on the reconciliation receipt
    private static final String[][] SCHEMES = {
            {"DM", "مايسترو"}, {"MC", "ماستر كارد"}, {"VC", "فيزا"}, {"GN", "الشبكة الخليجية"},
            {"AX", "امريكان اكسبرس"}, {"UP", "يونيون باي"}, {"P1", "الشبكة السعودية للمدفوعات"}};
    private static final String[][] TRANS_TYPES = {
            {"PURCHASE", "شراء"}, {"PURCHASE WITH NAQD", "شراء مع نقد"}, {"REFUND", "استرداد"},
            {"REVERSAL", "عملية معكوسة"}, {"AUTHORIZATION", "تفويض"}, {"PURCHASE ADVICE", "اكتمال"},
            {"CASH ADVANCE", "سلفة نقدية"}};

    // "0A1B" -> {0x0A, 0x1B}
    public static byte[] hexStringToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    // {0x01, 0xAB} -> "01 AB": the form every parser and the connections compare against
    public static String bytesToHexsWithSpace(byte[] data, boolean upperCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format(upperCase ? "%02X " : "%02x ", b));
        }
        return hex.toString().trim();
    }

    public static String toHexString(byte[] data) {
        return bytesToHexsWithSpace(data, true).replace(" ", "");
    }

    public static String toHexString(byte data) {
        return String.format("%02X", data);
    }

    // XOR of every byte: 00 03 FF 01 07 gives FA
    public static byte calculateLRC(byte[] data) {
        byte lrc = 0;
        for (byte b : data) {
            lrc ^= b;
        }
        return lrc;
    }

    public static String getHexFromIntFourDigits(int value) {
        return String.format("%04X", value);
    }

    // The pad may be more than one character ("30" pads hex text with ASCII '0')
    public static String leadPad(String value, int length, String pad) {
        StringBuilder padded = new StringBuilder(value);
        while (padded.length() < length) {
            padded.insert(0, pad);
        }
        return padded.toString();
    }

    public static String endPad(String value, int length, String pad) {
        StringBuilder padded = new StringBuilder(value);
        while (padded.length() < length) {
            padded.append(pad);
        }
        return padded.toString();
    }

    public static String toASCII(String hex) {
        return mArabicMapping.toASCII(hex);
    }

    /**
     * codePage true: the bytes are in the terminal's Arabic code page, as in the merchant fields;
     * false: they are UTF-8 text, as in the transaction result.
     */
    public static String toArabicASCII(String hex, boolean codePage) {
        hex = hex.trim();
        if (hex.isEmpty()) {
            return "";
        }
        if (codePage) {
            return mArabicMapping.hexToArabic(hex);
        }
        return new String(hexStringToBytes(hex.replaceAll("\\s+", "")), Charset.forName("UTF-8"));
    }

    // A date that does not match the first pattern is returned as it came
    public static String convert(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getSchemeData(String scheme, String schemeId) {
        return row("<b>" + scheme + "</b>", "<b>" + lookup(SCHEMES, schemeId) + "</b>");
    }

    public static String getTransType(String type) {
        return row("<b>" + type + "</b>", "<b>" + lookup(TRANS_TYPES, type) + "</b>");
    }

    public static String getAmountField(String type, String amount) {
        return row((type + " AMOUNT").trim(), "المبلغ")
                + "<center><font size=\"4\"><b>SAR " + amount + " ريال</b></font></center>";
    }

    public static String getVerifyMethod(String method, String responseCode, String type) {
        if (!isApproved(responseCode) || method.isEmpty()) {
            return "";
        }
        return "<center><font size=\"2\">" + method + "</font></center>";
    }

    public static String getApprovalCode(String responseCode, String authCode) {
        if (!isApproved(responseCode)) {
            return "";
        }
        return row("APPROVAL CODE " + authCode, "رمز الموافقة " + authCode);
    }

    private static boolean isApproved(String responseCode) {
        return responseCode != null && responseCode.startsWith("00");
    }

    private static String lookup(String[][] names, String key) {
        for (String[] name : names) {
            if (name[0].equalsIgnoreCase(key)) {
                return name[1];
            }
        }
        return "";
    }

    // English on the left, Arabic on the right, as the receipt's other rows
    private static String row(String left, String right) {
        return "<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>" + left + "</font></td>"
                + "<td style=\"text-align: right\"><font size='3'>" + right + "</font></td></tr></table>";
    }
}
