package net.galnevex.ecr.manager;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.utils.Constants;
import net.galnevex.ecr.utils.Utils;

public class ResponseParser {

    private Map<String, String> PURCHASE_TAGS = new HashMap<>();
    private Map<String, String> RECON_TAGS = new HashMap<>();
    private Map<String, String> ERROR_CODES = new HashMap<>();
    private List<String> mECRMsg = new ArrayList<>();
    private List<String> mErrorMsg = new ArrayList<>();

    private DecimalFormat df = new DecimalFormat("#.00");
    private SimpleDateFormat dtf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private Date now;

    public ResponseParser() {
        appendPurchaseTags();
        appendReconTags();
        loadErrorCodes();
    }

    public TransactionResponse parsePurchaseResponse(String response) {

        TransactionResponse trxResp = new TransactionResponse();
        Map<String, String> htmlReceipt = new HashMap<>();
        try {
            Class<?> clazz = TransactionResponse.class;
            for (Map.Entry<String, String> entry : PURCHASE_TAGS.entrySet())
            {
                if(entry.getValue().equals("HTML"))
                {
                    htmlReceipt.put(entry.getKey(),getRawValue(response, entry.getKey()));
                }
                else {
                    String value = getValue(response, entry.getKey());

                    Method method = clazz.getDeclaredMethod("set" + entry.getValue(), String.class);
                    method.invoke(trxResp, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        trxResp.setHTMLReceipt(generateHTMLReceipt(trxResp,htmlReceipt));
        trxResp.setApiResponse(0);

        return trxResp;
    }

    public ReconResponse parseReconResponse(String response) {

        ReconResponse trxResp = new ReconResponse();
        Map<String, String> htmlReceipt = new HashMap<>();
        try {
            Class<?> clazz = ReconResponse.class;

            for (Map.Entry<String, String> entry : RECON_TAGS.entrySet())
            {
                if(entry.getValue().equals("HTML"))
                {
                    htmlReceipt.put(entry.getKey(),getRawValue(response, entry.getKey()));
                }
                else {
                    String value = getValue(response, entry.getKey());
                    Method method = clazz.getDeclaredMethod("set" + entry.getValue(), String.class);
                    method.invoke(trxResp, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        trxResp.setHtmlReceipt(generateReconHTMLReceipt(trxResp,htmlReceipt));
        return trxResp;
    }

    public String parseOtherResponse(String response)
    {
        response = response.replaceAll("\\s+", "");
        String type="";
        if(response.length() >= 12)
            type = response.substring(8,10);
        else
            type = "-1";
        System.out.println(" inside parseOtherResponse "+type);
        return type;
    }



    public String getErrorMessage(String code)
    {
        String data = ERROR_CODES.get(code);
        if(data == null)
            return "UNKNOWN";

        return data;
    }

    public String getRawValue(String buffer, String tag) {

        int index = buffer.indexOf(tag);
        int indexTag = index + 6;
        int indexofLen = indexTag + 3;
        if (index > 0 && indexofLen <= buffer.length()) {
            int length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
            if (length == 0x81 || length == 0x82) { // the length is in the next one or two bytes
                int lenEnd = indexofLen + (length - 0x80) * 3;
                length = (int) Long.parseLong(buffer.substring(indexofLen, lenEnd - 1).replaceAll("\\s+", ""), 16);
                indexofLen = lenEnd;
            }
            int buffLen = length * 2;
            int end = indexofLen + buffLen + (length-1);
            if (end < indexofLen || end > buffer.length()) {
                return "";
            }
            String value = buffer.substring(indexofLen, end).trim();
            return value;
        }
        return "";
    }

    public String getValue1(String buffer, String tag) {

        int index = buffer.indexOf(tag);
        int indexTag = index + 6;
        int indexofLen = indexTag + 3;
        int length = 0;
        try {
            if (index > 0 && ("DF 04".equals(tag)))
            {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                value = value.replaceFirst("^0+(?!$)", "");
                double amount = Double.parseDouble(value)/100;
                return String.format("%.2f",amount);
            }
            else if (index > 0 && ("DF 36".equals(tag)))
            {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                value = value.replaceFirst("^0+(?!$)", "");
                double amount = Double.parseDouble(value)/100;
                return String.format("%.2f",amount);
            }
            else if (index > 0 && ("DF 0E".equals(tag)))
            {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                if(value.length() >= 4)
                    return value.substring(0, 2) + "/" + value.substring(2);
                else
                    return value;
            }
            else if (index > 0 && ("DF 95".equals(tag)) || (index > 0 && ("DF 94".equals(tag)) || (index > 0 && ("DF 93".equals(tag)))))
            {
                String lenBuff = buffer.substring(indexTag, indexofLen).trim(); // 81/82 marks an extended length field
                int buffLen = 0;
                if(!("81".equals(lenBuff) || "82".equals(lenBuff)))
                {
                    length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                    buffLen = length * 2;
                    String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                    return new String(Utils.hexStringToBytes(value), Charset.forName("UTF-8"));
                }
                else
                {
                    length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                    int lenDigits = (length - 0x80) * 3 - 1; // 81 is followed by one length byte, 82 by two
                    int length2 = (int) Long.parseLong(buffer.substring(indexofLen, indexofLen+lenDigits).replaceAll("\\s+", ""), 16);
                    buffLen = length + (length2 * 2);
                    String value = buffer.substring(indexofLen+lenDigits, indexofLen+lenDigits + buffLen + (length2-length)).replaceAll("\\s+", "");
                    return new String(Utils.hexStringToBytes(value), Charset.forName("UTF-8"));
                }



            }
            if (index > 0) {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                return new String(Utils.hexStringToBytes(value), Charset.forName("UTF-8"));

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public String getValue(String buffer, String tag) {
        int index = buffer.indexOf(tag);
        int indexTag = index + 6;
        int indexofLen = indexTag + 3;

        int length = 0;
        try {
            if (index > 0 && ("DF 04".equals(tag)))
            {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                value = value.replaceFirst("^0+(?!$)", "");
                double amount = Double.parseDouble(value)/100;
                return String.format("%.2f",amount);
            }
            else if (index > 0 && ("DF 36".equals(tag)))
            {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                value = value.replaceFirst("^0+(?!$)", "");
                double amount = Double.parseDouble(value)/100;
                return String.format("%.2f",amount);
            }
            else if (index > 0 && ("DF 0E".equals(tag)))
            {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                if(value.length() >= 4)
                    return value.substring(0, 2) + "/" + value.substring(2);
                else
                    return value;
            }
            else if (index > 0 && ("DF 95".equals(tag)) || (index > 0 && ("DF 94".equals(tag)) || (index > 0 && ("DF 93".equals(tag)))))
            {
                String lenBuff = buffer.substring(indexTag, indexofLen).trim(); // 81/82 marks an extended length field
                int buffLen = 0;
                if(!("81".equals(lenBuff) || "82".equals(lenBuff)))
                {
                    length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                    buffLen = length * 2;
                    String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                    return new String(Utils.hexStringToBytes(value), Charset.forName("UTF-8"));
                }
                else
                {
                    length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                    int lenDigits = (length - 0x80) * 3 - 1; // 81 is followed by one length byte, 82 by two
                    int length2 = (int) Long.parseLong(buffer.substring(indexofLen, indexofLen+lenDigits).replaceAll("\\s+", ""), 16);
                    buffLen = length + (length2 * 2);
                    String value = buffer.substring(indexofLen+lenDigits, indexofLen+lenDigits + buffLen + (length2-length)).replaceAll("\\s+", "");
                    return new String(Utils.hexStringToBytes(value), Charset.forName("UTF-8"));
                }
            }
            if (index > 0) {
                length = (int) Long.parseLong(buffer.substring(indexTag, indexofLen).trim(), 16);
                int buffLen = length * 2;
                String value = buffer.substring(indexofLen, indexofLen + buffLen + (length-1)).replaceAll("\\s+", "");
                return new String(Utils.hexStringToBytes(value), Charset.forName("UTF-8"));

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    private void appendPurchaseTags() {
        PURCHASE_TAGS.clear();

        PURCHASE_TAGS.put("DF 02", "Pan");
        PURCHASE_TAGS.put("DF 04", "Amount");
        PURCHASE_TAGS.put("DF 0B", "Stan");
        PURCHASE_TAGS.put("DF 0C", "TrxDT");
        PURCHASE_TAGS.put("DF 0E", "ExpiryDate");
        PURCHASE_TAGS.put("DF 25", "RRN");
        PURCHASE_TAGS.put("DF 26", "AuthCode");
        PURCHASE_TAGS.put("DF 27", "ResponseCode");
        PURCHASE_TAGS.put("DF 29", "TerminalId");
        PURCHASE_TAGS.put("DF 82", "SchemeId");
        PURCHASE_TAGS.put("DF 2A", "MerchantId");
        PURCHASE_TAGS.put("DF 36", "AddtlAmount");
        PURCHASE_TAGS.put("DF 81", "EcrRef");

        PURCHASE_TAGS.put("DF 87", "HTML");
        PURCHASE_TAGS.put("DF 88", "HTML");
        PURCHASE_TAGS.put("DF 89", "HTML");
        PURCHASE_TAGS.put("DF 90", "HTML");
        PURCHASE_TAGS.put("DF 7F", "HTML");
        PURCHASE_TAGS.put("DF 80", "HTML");
        PURCHASE_TAGS.put("DF 30", "HTML");
        PURCHASE_TAGS.put("DF 91", "HTML");
        PURCHASE_TAGS.put("DF 28", "HTML");

    }

    private void appendReconTags() {
        RECON_TAGS.clear();

        RECON_TAGS.put("DF 0B", "Stan");
        RECON_TAGS.put("DF 27", "ResponseCode");
        RECON_TAGS.put("DF 29", "TerminalId");
        RECON_TAGS.put("DF 2A", "MerchantId");
        RECON_TAGS.put("DF 93", "TerminalTotal");
        RECON_TAGS.put("DF 94", "HostTotal");
        RECON_TAGS.put("DF 95", "TerminalDetails");
        RECON_TAGS.put("DF 92", "FunctionCode");

        RECON_TAGS.put("DF 88", "HTML");
        RECON_TAGS.put("DF 89", "HTML");
        RECON_TAGS.put("DF 30", "HTML");
        RECON_TAGS.put("DF 87", "HTML");
        RECON_TAGS.put("DF 96", "HTML");
        RECON_TAGS.put("DF 81", "HTML");
        RECON_TAGS.put("DF 91", "HTML");

    }

    private void loadErrorCodes()
    {
        ERROR_CODES.clear();
        mECRMsg.clear();
        ERROR_CODES.put("75",  "Terminal TMS not loaded");
        ERROR_CODES.put("4F",  "Paper Out");
        ERROR_CODES.put("41",  "Swipe or Insert");
        ERROR_CODES.put("47",  "User Cancelled and Timeout");
        ERROR_CODES.put("58",  "Card Inserted");
        ERROR_CODES.put("70",  "Card Read Error");
        ERROR_CODES.put("53",  "Card Removed");
        ERROR_CODES.put("66",  "Data Error");
        ERROR_CODES.put("65",  "Blocked Card");
        ERROR_CODES.put("42",  "No Active Application Found");
        ERROR_CODES.put("6D",  "Insert Card Only Use Smart Card Reader");
        ERROR_CODES.put("77",  "Maximum Amount Limit Exceeded");
        ERROR_CODES.put("43",  "Pin Entry");
        ERROR_CODES.put("45",  "Pin Quit");
        ERROR_CODES.put("49",  "Network Down Connect Cable");
        ERROR_CODES.put("4A",  "Insert SIM");
        ERROR_CODES.put("46",  "Connecting");
        ERROR_CODES.put("4B",  "Re-Connect");
        ERROR_CODES.put("71",  "Network is Down");
        ERROR_CODES.put("4D",  "Connection Made");
        ERROR_CODES.put("7A",  "Sending Request");
        ERROR_CODES.put("52",  "Transaction Cancelled");
        ERROR_CODES.put("79",  "Waiting Response");
        ERROR_CODES.put("44",  "Wrong Pin");
        ERROR_CODES.put("57",  "Retry Limit Exceeded");
        ERROR_CODES.put("51",  "Connection Closed");
        ERROR_CODES.put("50",  "Remove Card");
        ERROR_CODES.put("38",  "SAF Processing");
        ERROR_CODES.put("56",  "Maximum SAF Reached");
        ERROR_CODES.put("4C",  "Mag Stripe Not Supported");
        ERROR_CODES.put("55",  "Card Scheme Not Supported");
        ERROR_CODES.put("61",  "DE-SAF Failed");
        ERROR_CODES.put("62",  "Reconciliation No Business");
        ERROR_CODES.put("63",  "Reconciliation Failed");
        ERROR_CODES.put("64",  "Reconciliation Successful");
        ERROR_CODES.put("48",  "Transaction Permission Not Allowed");
        ERROR_CODES.put("81",  "No Txn to Reverse");
        ERROR_CODES.put("83",  "Reversal Transaction not allowed");
        ERROR_CODES.put("39",  "Idle Screen");
        ERROR_CODES.put("07",  "Please wait, Terminal busy");
        ERROR_CODES.put("67",  "Refund not allowed, PAN do not match");

        ERROR_CODES.put("73",  "WiFi Off");
        ERROR_CODES.put("72",  "Mobile data connection off");

        mECRMsg.add("41");
        mECRMsg.add("58");
        mECRMsg.add("53");
        mECRMsg.add("43");
        mECRMsg.add("46");
        mECRMsg.add("4B");
        mECRMsg.add("4D");
        mECRMsg.add("7A");
        mECRMsg.add("79");
        mECRMsg.add("50");
        mECRMsg.add("38");
        mECRMsg.add("64");
        mECRMsg.add("39");

        mErrorMsg.add("53");
        mErrorMsg.add("07");
        mErrorMsg.add("47");

    }

    public boolean isECR(String code)
    {
        if(mECRMsg.contains(code))
            return true;
        else if(mErrorMsg.contains(code))
            return false;

        return false;
    }

    public boolean isError(String code)
    {
        if(mErrorMsg.contains(code))
            return true;

        return false;
    }

    public MerchantModel parseMerchantDetails(String buffer) {

        String[] data = buffer.split("7C", -1);

        MerchantModel model = new MerchantModel();
        for (int itr = 0; itr < data.length; itr++) {
            switch (itr) {
                case 1:
                    // MerchantName ENG
                    model.setMerchantNameEng(Utils.toASCII(data[itr]));
                    break;
                case 2:
                    //Merchant Name ARABIC
                    model.setMerchantNameArb(Utils.toArabicASCII(data[itr], true));

                    break;
                case 3:
                    //Address eng line1
                    model.setMerchantAddrEng(Utils.toASCII(data[itr]));
                    break;
                case 4:
                    //Address arabic line1
                    model.setMerchantAddrArb(Utils.toArabicASCII(data[itr],true));
                    break;
                case 5:
                    //Address eng line2
                    model.setMerchantAddrEng2(Utils.toASCII(data[itr]));
                    break;
                case 6:
                    //Address arb line2
                    model.setMerchantAddrArb2(Utils.toArabicASCII(data[itr],true));
                    break;
            }
        }
        return model;
    }

    public String parseGetSettingDetails(String buffer) {

        String[] data = buffer.split("DF 0D");
        String model = "";
        String value = data[1].replaceAll("\\s+", "");
        String settingDetails = new String(Utils.hexStringToBytes(value), Charset.forName("UTF-8"));
        for (int itr = 0; itr < settingDetails.length(); itr++) {
            if (itr == 1) {
                if (settingDetails.substring(itr, 2).equalsIgnoreCase("0")) {
                    model = "Disable";
                } else {
                    model = "Enable";
                }
            }
            if (itr == 2) {
                if (settingDetails.substring(itr, 3).trim().equalsIgnoreCase("0")) {
                    model = model + "," + "Disable";
                } else {
                    model = model + "," + "Enable";
                }
            }
            if (itr == 3) {
                if (settingDetails.substring(itr, 4).trim().equalsIgnoreCase("1")) {
                    model = model + "," + "2400";
                } else if (settingDetails.substring(itr, 4).trim().equalsIgnoreCase("2")) {
                    model = model + "," + "4800";
                } else if (settingDetails.substring(itr, 4).trim().equalsIgnoreCase("3")) {
                    model = model + "," + "19200";
                } else if (settingDetails.substring(itr, 4).trim().equalsIgnoreCase("4")) {
                    model = model + "," + "28800";
                } else if (settingDetails.substring(itr, 4).trim().equalsIgnoreCase("5")) {
                    model = model + "," + "38400";
                } else if (settingDetails.substring(itr, 4).trim().equalsIgnoreCase("6")) {
                    model = model + "," + "115200";
                }
            }
        }
        return model;
    }

    private String generateHTMLReceipt(TransactionResponse transResp, Map<String, String> response)
    {
        String merchantNameEn = "";
        String merchantNameArb = "";
        String merchantAddrEng = "";
        String merchantAdrArb = "";
        String merchantAddrEng2 = "";
        String merchantAdrArb2 = "";
        String reqDate = "";
        String reqTime = "";
        String respDate = "";
        String respTime = "";
        String bankId ="";
        String merchantId ="";
        String terminalId ="";
        String mcc ="";
        String stan="";
        String version = "6.0";
        String rrn = "";
        String cardSchemeEng = "" ;
        String cardSchemeArb = "";
        String transactionType = "";
        String pan = "";
        String expDate = "";
        String transResultEng ="";
        String transResultArb ="";
        String transMode = "";
        String aid ="";
        String tvr ="";
        String tsi ="";
        String cryptRes ="";
        String cvm ="";
        String appCrypto ="";
        String kernelId="";
        String par ="";
        String fpan ="";
        String verifyMethod="";

        StringBuilder receipt = new StringBuilder();
        try {

            for (Map.Entry<String, String> entry : response.entrySet())
            {
                if("DF 91".equals(entry.getKey()))
                {
                    String data[] = entry.getValue().split("7C");
                    for (int itr = 0; itr < data.length; itr++)
                    {
                        switch (itr)
                        {
                            case 0:
                                version = Utils.toASCII(data[itr]);
                                break;
                            case 1:
                                merchantNameEn = Utils.toASCII(data[itr]);
                                break;
                            case 2:
                                merchantNameArb = Utils.toArabicASCII(data[itr], true);
                                break;
                            case 3:
                                merchantAddrEng = Utils.toASCII(data[itr]);
                                break;
                            case 4:
                                merchantAdrArb = Utils.toArabicASCII(data[itr], true);
                                break;
                            case 5:
                                merchantAddrEng2 = Utils.toASCII(data[itr]);
                                break;
                            case 6:
                                merchantAdrArb2 = Utils.toArabicASCII(data[itr], true);
                                break;
                        }
                    }
                }
                else if("DF 89".equals(entry.getKey()))
                {
                    String data[] = entry.getValue().split("7C");
                    try {
                        for(int itr = 0; itr < data.length; itr++)
                        {
                            switch (itr)
                            {
                                case 0:
                                    String date[] = Utils.convert(Utils.toASCII(data[itr]), Constants.TIME_PATTERN_TRANS, Constants.TIME_PATTERN_DISPLAY1).split(" ");
                                    reqDate = date[0];
                                    reqTime = date[1];
                                    break;
                                case 1:
                                    String dateResp[] = Utils.convert(Utils.toASCII(data[itr]), Constants.TIME_PATTERN_TRANS, Constants.TIME_PATTERN_DISPLAY1).split(" ");
                                    respDate = dateResp[0];
                                    respTime = dateResp[1];
                                    break;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // a malformed date field is left out of the receipt
                    }

                }
                else if("DF 87".equals(entry.getKey()))
                {
                    bankId = Utils.toASCII(entry.getValue());
                }
                else if("DF 88".equals(entry.getKey()))
                {
                    mcc = Utils.toASCII(entry.getValue());
                }
                else if("DF 90".equals(entry.getKey()))
                {
                    String data[] = entry.getValue().split("7C");

                    for(int itr = 0; itr < data.length; itr++)
                    {
                        switch (itr)
                        {
                            case 0:
                                cardSchemeEng = Utils.toASCII(data[itr]);
                                break;
                            case 1:
                                transMode = Utils.toASCII(data[itr]);
                                break;
                        }
                    }

                    if("CONTACTLESS".equals(transMode))
                    {
                        for(int itr = 2; itr < data.length; itr++)
                        {
                            switch (itr)
                            {
                                case 2:
                                    aid = Utils.toASCII(data[itr]);
                                    break;
                                case 3:
                                    tvr = Utils.toASCII(data[itr]);
                                    break;
                                case 4:
                                    tsi = Utils.toASCII(data[itr]);
                                    break;
                                case 5:
                                    cryptRes = Utils.toASCII(data[itr]);
                                    break;
                                case 6:
                                    cvm = Utils.toASCII(data[itr]);
                                    break;
                                case 7:
                                    appCrypto = Utils.toASCII(data[itr]);
                                    break;
                                case 8:
                                    kernelId = Utils.toASCII(data[itr]);
                                    break;
                                case 9:
                                    par = Utils.toASCII(data[itr]);
                                    break;
                                case 10:
                                    fpan = Utils.toASCII(data[itr]);
                                    break;
                                case 11:
                                    verifyMethod = Utils.toASCII(data[itr]);
                                    break;
                            }
                        }
                    }
                    else if("DIPPED".equals(transMode))
                    {
                        for(int itr = 2; itr < data.length; itr++)
                        {
                            switch (itr)
                            {
                                case 2:
                                    aid = Utils.toASCII(data[itr]);
                                    break;
                                case 3:
                                    tvr = Utils.toASCII(data[itr]);
                                    break;
                                case 4:
                                    tsi = Utils.toASCII(data[itr]);
                                    break;
                                case 5:
                                    cryptRes = Utils.toASCII(data[itr]);
                                    break;
                                case 6:
                                    cvm = Utils.toASCII(data[itr]);
                                    break;
                                case 7:
                                    appCrypto = Utils.toASCII(data[itr]);
                                    break;
                                case 8:
                                    verifyMethod = Utils.toASCII(data[itr]);
                                    break;
                            }
                        }
                    }
                    else if("SWIPED".equals(transMode) || "KEYED".equals(transMode))
                    {
                        for(int itr = 2; itr < data.length; itr++)
                        {
                            switch (itr)
                            {
                                case 2:
                                    aid = Utils.toASCII(data[itr]);

                                    aid = "";
                                    break;
                            }
                        }
                    }
                }
                else if("DF 30".equals(entry.getKey()))
                {
                    transactionType = Utils.toASCII(entry.getValue());
                }
                else if("DF 28".equals(entry.getKey()))
                {
                    String data[] = entry.getValue().split("7C");
                    for (int itr = 0; itr < data.length; itr++)
                    {
                        switch (itr)
                        {
                            case 0:
                                transResultArb = Utils.toArabicASCII(data[itr], false);
                                break;
                            case 1:
                                transResultEng = Utils.toASCII(data[itr]);
                                break;
                        }
                    }
                }
            }
            pan = transResp.getPan();
            expDate = transResp.getExpirydate();
            stan = transResp.getStan();
            rrn = transResp.getRRN();
            merchantId = transResp.getMerchantId();
            terminalId = transResp.getTerminalId();



        receipt.append("<!DOCTYPE html><html><head><style>div.pos {position: pos;bottom: 0;right: 0;width: 100%;border: 3px;}</style></head><body><div class=\"pos\">");
        receipt.append("<center>");
        receipt.append("<font size=\"5\"><b>"+merchantNameArb+"</b></font><br>");
        receipt.append("<font size=\"4\"><b>"+merchantNameEn+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAdrArb+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAddrEng+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAdrArb2+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAddrEng2+"</b></font><br>");
        receipt.append("</center>");
        receipt.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+reqDate+"</font></td>" +
                "<td style=\"text-align: right\"><font size='3'>"+reqTime+"</font></td></tr></table>");
        receipt.append("&nbsp&nbsp<font size=\"2\">"+bankId+"</font>&nbsp<font size=\"2\">"+merchantId+"</font>&nbsp<font size=\"2\">"+terminalId+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+mcc+"</font>&nbsp<font size=\"2\">"+stan+"</font>&nbsp<font size=\"2\">"+version+"</font></font>&nbsp<font size=\"2\">"+rrn+"</font><br>");
        receipt.append(Utils.getSchemeData(cardSchemeEng, transResp.getSchemeId()));
        receipt.append(Utils.getTransType(transactionType));
        receipt.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+pan+"</font></td>");
        receipt.append("<td style=\"text-align: right\"><font size='3'>"+expDate+"</font></td></tr></table>");

        receipt.append(Utils.getAmountField(transactionType, transResp.getAmount()));

        receipt.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+transResultEng+"</font></td>");
        receipt.append("<td style=\"text-align: right\"><font size='3'>"+transResultArb+"</font></td></tr></table>");

        receipt.append(Utils.getVerifyMethod(verifyMethod, transResp.getResponseCode(), transactionType));

        receipt.append(Utils.getApprovalCode(transResp.getResponseCode(), transResp.getAuthCode()));

        receipt.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+respDate+"</font></td>");
        receipt.append("<td style=\"text-align: right\"><font size='3'>"+respTime+"</font></td></tr></table><br>");

        receipt.append("<center><font size=\"2\">");
        receipt.append("شكرًا لاستخدامكم مدى<br>");
        receipt.append("THANK YOU FOR USING mada</font><br>");
        receipt.append("<font size=\"2\">");
        receipt.append("يرجي الاحتفاظ بالايصال<br>");
        receipt.append("PLEASE RETAIN YOUR RECEIPT</font><br>");
        receipt.append("<font size=\"2\">");
        receipt.append("<b>** نسخة العميل **<br>");
        receipt.append("** RETAILER COPY **</b></font></center>");
        receipt.append("<font size=\"2\">"+transMode+"</font>&nbsp<font size=\"2\">"+transResp.getResponseCode()+"</font>&nbsp<font size=\"2\">"+aid+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+tvr+"</font>&nbsp<font size=\"2\">"+tsi+"</font>&nbsp<font size=\"2\">"+cryptRes+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+cvm+"</font>&nbsp<font size=\"2\">"+appCrypto+"</font><br><font size=\"2\">"+kernelId+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+par+"</font>&nbsp<font size=\"2\">"+fpan+"</font>&nbsp");
        receipt.append("</div></body></html>");



        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return receipt.toString().replace("\0", "");
    }


    private String generateReconHTMLReceipt(ReconResponse reconResp, Map<String, String> response)
    {
        String merchantNameEn = "";
        String merchantNameArb = "";
        String merchantAddrEng = "";
        String merchantAdrArb = "";
        String merchantAddrEng2 = "";
        String merchantAdrArb2 = "";
        String reqDate = "";
        String reqTime = "";
        String respDate = "";
        String respTime = "";
        String bankId ="";
        String merchantId ="";
        String terminalId ="";
        String mcc ="";
        String stan="";
        String version = "6.0";
        String rrn = "";
        String cardSchemeEng = "" ;
        String cardSchemeArb = "";
        String transactionType = "";
        String pan = "";
        String expDate = "";
        String transResultEng ="";
        String transResultArb ="";
        String transMode = "";
        String aid ="";
        String tvr ="";
        String tsi ="";
        String cryptRes ="";
        String cvm ="";
        String appCrypto ="";
        String kernelId="";
        String par ="";
        String fpan ="";
        String verifyMethod="";

        for (Map.Entry<String, String> entry : response.entrySet()) {

            if("DF 91".equals(entry.getKey()))
            {
                String data[] = entry.getValue().split("7C");
                for (int itr = 0; itr < data.length; itr++)
                {
                    switch (itr)
                    {
                        case 0:
                            version = Utils.toASCII(data[itr]);
                            break;
                        case 1:
                            merchantNameEn = Utils.toASCII(data[itr]);
                            break;
                        case 2:
                            merchantNameArb = Utils.toArabicASCII(data[itr], true);
                            break;
                        case 3:
                            merchantAddrEng = Utils.toASCII(data[itr]);
                            break;
                        case 4:
                            merchantAdrArb = Utils.toArabicASCII(data[itr], true);
                            break;
                        case 5:
                            merchantAddrEng2 = Utils.toASCII(data[itr]);
                            break;
                        case 6:
                            merchantAdrArb2 = Utils.toArabicASCII(data[itr], true);
                            break;
                    }
                }
            }
            else if("DF 89".equals(entry.getKey()))
            {
                String data[] = entry.getValue().split("7C");
                for (int itr = 0; itr < data.length; itr++) {
                    switch (itr) {
                        case 0:
                            String date[] = Utils.convert(Utils.toASCII(data[itr]), Constants.TIME_PATTERN_TRANS2, Constants.TIME_PATTERN_DISPLAY1).split(" ");
                            reqDate = date[0];
                            reqTime = date[1];
                            break;

                        case 1:
                            String dateResp[] = Utils.convert(Utils.toASCII(data[itr]), Constants.TIME_PATTERN_TRANS2, Constants.TIME_PATTERN_DISPLAY1).split(" ");
                            respDate = dateResp[0];
                            respTime = dateResp[1];
                            break;

                    }
                }
            }
            else if("DF 87".equals(entry.getKey()))
            {
                bankId = Utils.toASCII(entry.getValue());
            }
            else if("DF 88".equals(entry.getKey()))
            {
                mcc = Utils.toASCII(entry.getValue());
            }
        }
        pan = "";
        expDate = "";
        stan = reconResp.getStan();
        rrn = "";
        merchantId = reconResp.getMerchantId();
        terminalId = reconResp.getTerminalId();

        StringBuilder receipt = new StringBuilder();

        receipt.append("<!DOCTYPE html><html><head><style>div.pos {position: pos;bottom: 0;right: 0;width: 100%;border: 3px;}</style></head><body><div class=\"pos\">");
        receipt.append("<center>");
        receipt.append("<font size=\"5\"><b>"+merchantNameArb+"</b></font><br>");
        receipt.append("<font size=\"4\"><b>"+merchantNameEn+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAdrArb+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAddrEng+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAdrArb2+"</b></font><br>");
        receipt.append("<font size=\"2\"><b>"+merchantAddrEng2+"</b></font><br>");
        receipt.append("</center>");
        receipt.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+reqDate+"</font></td>" +
                "<td style=\"text-align: 'right'\"><font size='3'>"+reqTime+"</font></td></tr></table>");
        receipt.append("&nbsp&nbsp<font size=\"2\">"+bankId+"</font>&nbsp<font size=\"2\">"+merchantId+"</font>&nbsp<font size=\"2\">"+terminalId+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+mcc+"</font>&nbsp<font size=\"2\">"+stan+"</font>&nbsp<font size=\"2\">"+version+"</font></font>&nbsp<font size=\"2\">"+rrn+"</font><br>");
        receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"موازنة"+"</b></font><br>");
        receipt.append("<font size=\"3\" style=\"float: left\"><b>RECONCILIATION</b></font><br>");
        if(reconResp.getResponseCode().equalsIgnoreCase("500"))
        {
            receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"المجاميع متوافقة"+"</b></font><br>");
            receipt.append("<font size=\"3\" style=\"float: left\"><b>TOTALS MATCHED</b></font><br>");
        }
        else if(reconResp.getResponseCode().equalsIgnoreCase("501"))
        {
            receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"المجاميع غير متوافقة"+"</b></font><br>");
            receipt.append("<font size=\"3\" style=\"float: left\"><b>TOTALS UNMATCHED</b></font><br>");
        }

        receipt.append("<font size=\"2\">"+"*************************************************************"+"</font><br>");

        List<String> hostSchemeList= new ArrayList<>();
        List<String> terminalTotalSchemeList= new ArrayList<>();
        List<String> terminalDetailsSchemeList = new ArrayList<>();
        String [] hostTotalList = reconResp.getHostTotal().split(",");
        hostSchemeList = Arrays.asList(reconResp.getHostTotal().split(","));
        String [] terminalTotalList = reconResp.getTerminalTotal().split(",");
        terminalTotalSchemeList = Arrays.asList(reconResp.getTerminalTotal().split(","));
        String [] terminalDetailsList = reconResp.getTerminalDetails().split(",");
        terminalDetailsSchemeList = Arrays.asList(reconResp.getTerminalDetails().split(","));

        // the last digit of the first host total field is the number of schemes
        String firstHostField = hostTotalList[0];
        int schemeIdsize = firstHostField.isEmpty() ? 0 : Character.digit(firstHostField.charAt(firstHostField.length() - 1), 10);
        if (schemeIdsize < 0) {
            schemeIdsize = 0;
        }
        int schemeId=1,posDetailsId=1;
        for(int i=0;i<schemeIdsize;i++){
            if(i!=0)
             {
                schemeId=schemeId+11;
                posDetailsId =posDetailsId +14;
            }

            if (schemeId + 10 >= hostSchemeList.size() || schemeId + 10 >= terminalTotalSchemeList.size()
                    || posDetailsId + 13 >= terminalDetailsSchemeList.size()) {
                break;
            }

            if(hostSchemeList.get(schemeId).equalsIgnoreCase("DM") && terminalTotalSchemeList.get(schemeId).equalsIgnoreCase("DM") && terminalDetailsSchemeList.get(posDetailsId).equalsIgnoreCase("DM"))
            {
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"مايسترو"+"</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>MAESTRO</b></font><br>");
            }
            else if(hostSchemeList.get(schemeId).equalsIgnoreCase("MC") && terminalTotalSchemeList.get(schemeId).equalsIgnoreCase("MC") && terminalDetailsSchemeList.get(posDetailsId).equalsIgnoreCase("MC"))
            {
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"ماستر كارد"+"</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>MASTERCARD</b></font><br>");
            }
            else if(hostSchemeList.get(schemeId).equalsIgnoreCase("VC") && terminalTotalSchemeList.get(schemeId).equalsIgnoreCase("VC") && terminalDetailsSchemeList.get(posDetailsId).equalsIgnoreCase("VC"))
            {
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"فيزا"+"</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>VISA</b></font><br>");
            }
            else if(hostSchemeList.get(schemeId).equalsIgnoreCase("GN") && terminalTotalSchemeList.get(schemeId).equalsIgnoreCase("GN") && terminalDetailsSchemeList.get(posDetailsId).equalsIgnoreCase("GN"))
            {
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"الشبكة الخليجية"+"</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>GCCNET</b></font><br>");
            }
            else if(hostSchemeList.get(schemeId).equalsIgnoreCase("AX") && terminalTotalSchemeList.get(schemeId).equalsIgnoreCase("AX") && terminalDetailsSchemeList.get(posDetailsId).equalsIgnoreCase("AX"))
            {
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"امريكان اكسبرس"+"</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>AMERICAN EXPRESS</b></font><br>");
            }
            else if(hostSchemeList.get(schemeId).equalsIgnoreCase("UP") && terminalTotalSchemeList.get(schemeId).equalsIgnoreCase("UP") && terminalDetailsSchemeList.get(posDetailsId).equalsIgnoreCase("UP"))
            {
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"يونيون باي"+"</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>UNION PAY</b></font><br>");
            }
            else if(hostSchemeList.get(schemeId).equalsIgnoreCase("P1") && terminalTotalSchemeList.get(schemeId).equalsIgnoreCase("P1") && terminalDetailsSchemeList.get(posDetailsId).equalsIgnoreCase("P1"))
            {
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"الشبكة السعودية للمدفوعات"+"</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>SPAN</b></font><br>");
            }

                if(hostSchemeList.get(schemeId+2).equalsIgnoreCase("0") &&  hostSchemeList.get(schemeId+4).equalsIgnoreCase("0") && hostSchemeList.get(schemeId+8).equalsIgnoreCase("0") && hostSchemeList.get(schemeId+9).equalsIgnoreCase("0")
                    && terminalTotalSchemeList.get(schemeId+2).equalsIgnoreCase("0") && terminalTotalSchemeList.get(schemeId+4).equalsIgnoreCase("0") &&  terminalTotalSchemeList.get(schemeId+8).equalsIgnoreCase("0") && terminalTotalSchemeList.get(schemeId+9).equalsIgnoreCase("0")
                    && terminalDetailsSchemeList.get(posDetailsId+2).equalsIgnoreCase("0") && terminalDetailsSchemeList.get(posDetailsId+4).equalsIgnoreCase("0") && terminalDetailsSchemeList.get(posDetailsId+6).equalsIgnoreCase("0") && terminalDetailsSchemeList.get(posDetailsId+8).equalsIgnoreCase("0")
                    && terminalDetailsSchemeList.get(posDetailsId+10).equalsIgnoreCase("0") && terminalDetailsSchemeList.get(posDetailsId+12).equalsIgnoreCase("0"))
            {

                receipt.append("<font size=\"3\" style=\"float: right\"><b>"); // no transactions for this scheme at all
                receipt.append("< لايوجد عمليات >");
                receipt.append("</b></font><br>");
                receipt.append("<font size=\"2\" style=\"float: left\"><b>");
                receipt.append("&lt;NO TRANSACTIONS&gt");
                receipt.append("</b></font><br>");
                receipt.append("<font size=\"2\">");
                receipt.append("==============================================================");
                receipt.append("</font><br>");

            }
            else{
                receipt.append("<font size=\"3\" style=\"float: right\"><b>"+"خادم مدى"+"</b></font><br>");
                receipt.append("<font size=\"3\" style=\"float: left\"><b>mada host</b></font><br>");


            if(hostSchemeList.get(schemeId+2).equalsIgnoreCase("0") && hostSchemeList.get(schemeId+4).equalsIgnoreCase("0")  && hostSchemeList.get(schemeId+8).equalsIgnoreCase("0") && hostSchemeList.get(schemeId+9).equalsIgnoreCase("0"))
            {

                    receipt.append("<font size=\"3\" style=\"float: right\"><b>"); // host no tran
                    receipt.append("< لايوجد عمليات >");
                    receipt.append("</b></font><br>");
                   receipt.append("<font size=\"2\" style=\"float: left\"><b>");
                   receipt.append("&lt;NO TRANSACTIONS&gt");
                   receipt.append("</b></font><br>");
                    receipt.append("<font size=\"2\">");
                    receipt.append("");
                    receipt.append("</font><br>");
            }
            else{

                receipt.append("<font size=\"3\"><table><tr><td>نوع العملية</td><td>العدد</td><td>المبلغ بالريال</td></tr>");
                receipt.append("<tr><td>TXN TYPE</td><td>COUNT</td><td>AMOUNT IN SAR</td></tr>");
                receipt.append("<tr><td>إجمالي المدين</td></tr>");
                receipt.append("<tr><td>TOTAL DB</td><td>");  // TOTAL DB
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+2]); //TOTAL DB
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+3]); //TOTAL DB amt
                receipt.append("</td></tr>");
                receipt.append("<tr><td>إجمالي الدائن</td></tr>");  //TOTAL Credit
                receipt.append("<tr><td>TOTAL CR</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+4]); //total credit
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+5]); //total credit amt
                receipt.append("</td></tr>");
                receipt.append("<tr><td>نقد</td></tr>");  // Cash
                receipt.append("<tr><td>NAQD</td><td>");
                receipt.append('\u0000');
                receipt.append("-");
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+6]); //CASH
                receipt.append("</td></tr>");
                receipt.append("<tr><td>سلفة نقدية</td></tr>");   // Cash Advance
                receipt.append("<tr><td>C/ADV</td><td>");
                receipt.append('\u0000');
                receipt.append("-");
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+7]); //CASH ADVANCED
                receipt.append("</td></tr>");
                receipt.append("<tr><td>تفويض</td></tr>");   // Auth
                receipt.append("<tr><td>AUTH</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+8]); //AUTH
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append("-");
                receipt.append("</td></tr>");
                receipt.append("<tr><td>المجموع</td></tr>");   // TOTAL
                receipt.append("<tr><td>TOTALS</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+9]); //total count
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getHostTotal().split(",")[schemeId+10]); //total amt
                receipt.append("</td></tr></table></font>");
            }

                receipt.append("<font size=\"3\" style=\"float: right\"><b>");    // pos terminal
                receipt.append("جهاز نقطة البيع");
                receipt.append("</b></font><br>");
                receipt.append("<font size=\"3\" style=\"float: left\"><b>");
                receipt.append("POS TERMINAL");
                receipt.append("</b></font><br>");

        if(terminalTotalSchemeList.get(schemeId+2).equalsIgnoreCase("0") &&  terminalTotalSchemeList.get(schemeId+4).equalsIgnoreCase("0")  && terminalTotalSchemeList.get(schemeId+8).equalsIgnoreCase("0") && terminalTotalSchemeList.get(schemeId+9).equalsIgnoreCase("0") )
        {
            receipt.append("<font size=\"3\" style=\"float: right\"><b>");
            receipt.append("< لايوجد عمليات >");
            receipt.append("</b></font><br>");
            receipt.append("<font size=\"2\" style=\"float: left\"><b>");
            receipt.append("&lt;NO TRANSACTIONS&gt");
            receipt.append("</b></font><br>");
            receipt.append("<font size=\"2\">");
            receipt.append("==============================================================");
            receipt.append("</font><br>");

        }
        else{
            receipt.append("<font size=\"3\"><table><tr><td>نوع العملية</td><td>العدد</td><td>المبلغ بالريال</td></tr>");
            receipt.append("<tr><td>TXN TYPE</td><td>COUNT</td><td>AMOUNT IN SAR</td></tr>");
            receipt.append("<tr><td>إجمالي المدين</td></tr>");
            receipt.append("<tr><td>TOTAL DB</td><td>");  // TOTAL DB
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+2]); //TOTAL DB
            receipt.append("</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+3]); //TOTAL DB amt
            receipt.append("</td></tr>");
            receipt.append("<tr><td>إجمالي الدائن</td></tr>");  //TOTAL Credit
            receipt.append("<tr><td>TOTAL CR</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+4]); //total credit
            receipt.append("</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+5]); //total credit amt
            receipt.append("</td></tr>");
            receipt.append("<tr><td>نقد</td></tr>");  // Cash
            receipt.append("<tr><td>NAQD</td><td>");
            receipt.append('\u0000');
            receipt.append("-");
            receipt.append("</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+6]); //CASH
            receipt.append("</td></tr>");
            receipt.append("<tr><td>سلفة نقدية</td></tr>");   // Cash Advance
            receipt.append("<tr><td>C/ADV</td><td>");
            receipt.append('\u0000');
            receipt.append("-");
            receipt.append("</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+7]); //CASH ADVANCED
            receipt.append("</td></tr>");
            receipt.append("<tr><td>تفويض</td></tr>");   // Auth
            receipt.append("<tr><td>AUTH</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+8]); //AUTH
            receipt.append("</td><td>");
            receipt.append('\u0000');
            receipt.append("-");
            receipt.append("</td></tr>");
            receipt.append("<tr><td>المجموع</td></tr>");   // TOTAL
            receipt.append("<tr><td>TOTALS</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+9]); //total count
            receipt.append("</td><td>");
            receipt.append('\u0000');
            receipt.append(reconResp.getTerminalTotal().split(",")[schemeId+10]); //total amt
            receipt.append("</td></tr></table></font>");



                receipt.append("<font size=\"3\" style=\"float: right\"><b>");   //pos terminal details
                receipt.append("تفاصيل جهاز نقطة البيع");
                receipt.append("</b></font><br>");
                receipt.append("<font size=\"3\" style=\"float: left\"><b>");
                receipt.append("POS TERMINAL DETAILS");
                receipt.append("</b></font><br>");
                receipt.append("<font size=\"3\"><table><tr><td>نوع العملية</td><td>العدد</td><td>المبلغ بالريال</td></tr>");
                receipt.append("<tr><td>TXN TYPE</td><td>COUNT</td><td>AMOUNT IN SAR</td></tr>");
                receipt.append("<tr><td>(شراء (ب</td></tr>");
                receipt.append("<tr><td>P/OFF</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+2]); //count
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+3]); //amt
                receipt.append("</td></tr>");
                receipt.append("<tr><td>(شراء (ا</td></tr>");
                receipt.append("<tr><td>P/ON</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+4]); //count
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+5]); //amt
                receipt.append("</td></tr>");
                receipt.append("<tr><td>شراء مع نقد</td></tr>");
                receipt.append("<tr><td>PUR NAQD</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+6]); //count
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+7]); //amt
                receipt.append("</td></tr>");
                receipt.append("<tr><td>عملية معكوسة</td></tr>");
                receipt.append("<tr><td>REVERSAL</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+8]); //count
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+9]); //amt
                receipt.append("</td></tr>");
                receipt.append("<tr><td>استرداد</td></tr>");
                receipt.append("<tr><td>REFUND</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+10]); //count
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+11]); //amt
                receipt.append("</td></tr>");
                receipt.append("<tr><td>اكتمال</td></tr>");
                receipt.append("<tr><td>COMP</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+12]); //count
                receipt.append("</td><td>");
                receipt.append('\u0000');
                receipt.append(reconResp.getTerminalDetails().split(",")[posDetailsId+13]); //amt
                receipt.append("</td></tr></table></font>");

                receipt.append("<font size=\"2\">");
                receipt.append("==============================================================");
                receipt.append("</font><br>");
            }
            }

        }

        receipt.append("<font size=\"2\">");
        receipt.append("**************************************************************");
        receipt.append("</font><br>");


        receipt.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+respDate+"</font></td>");
        receipt.append("<td style=\"text-align: 'right'\"><font size='3'>"+respTime+"</font></td></tr></table>");
        receipt.append("<center><font size=\"2\">");
        receipt.append("شكرًا لاستخدامكم مدى<br>");
        receipt.append("THANK YOU FOR USING mada</font><br>");
        receipt.append("<font size=\"2\">");
        receipt.append("يرجي الاحتفاظ بالايصال<br>");
        receipt.append("PLEASE RETAIN YOUR RECEIPT</font><br>");
        receipt.append("<font size=\"2\">");
        receipt.append("<b>** نسخة العميل **<br>");
        receipt.append("** RETAILER COPY **</b></font></center><br>");
        receipt.append("&nbsp&nbsp<font size=\"2\">"+transMode+"</font>&nbsp<font size=\"2\">"+ reconResp.getResponseCode() +"</font>&nbsp<font size=\"2\">"+aid+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+tvr+"</font>&nbsp<font size=\"2\">"+tsi+"</font>&nbsp<font size=\"2\">"+cryptRes+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+cvm+"</font>&nbsp<font size=\"2\">"+appCrypto+"</font><br>&nbsp&nbsp<font size=\"2\">"+kernelId+"</font>&nbsp");
        receipt.append("<font size=\"2\">"+par+"</font>&nbsp<font size=\"2\">"+fpan+"</font>&nbsp");
        receipt.append("</div></body></html>");

        return receipt.toString().replace("\0", "");
    }




}
