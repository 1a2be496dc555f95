/*
 * Builds hex request frames for a terminal from ';'-separated input. preparePurchaseRequest picks
 * a branch by transaction type. For sales-style types it checks the field count with isValidBuffer
 * and writes an FF01 type code. It then appends DFnn TLVs from prepareSalesRequest, which takes
 * the tag order from getTransTags and encodes each value with packTLV. Each of the three branches
 * then prefixes a byte length, computes an LRC over length plus body, and returns "01" + length +
 * body + LRC.
 */
package net.galnevex.ecr.manager;

import net.galnevex.ecr.utils.Constants;
import net.galnevex.ecr.utils.Utils;

public class RequestHandler {

    /**
     * The nth tag in each list, written as DFnn, takes the nth ';' field of the request, so a list
     * also fixes how many fields are read.
     */
    private static final String PURCHASE_TRX = "04-61-81";
    private static final String PURCHASE_NAQD_TRX = "04-36-61-81";
    private static final String AUTHORIZATION = "04-61-81";
    private static final String PRE_AUTH_VOID = "04-25-24-38-61-81";

    private static final String ADVICE = "04-25-24-38-61-81";
    private static final String REVERSAL = "61-81";

    private static final String REFUND = "04-25-24-61-81";
    private static final String REFUND_WITH_PAN = "04-25-24-02-61-81";
    private static final String RECON = "61-81";
    private static final String CASH_ADVANCE = "04-61-81";

    // Function to pack the request TLV
    public String preparePurchaseRequest(String request, int txnType) {
        boolean isValid = isValidBuffer(request, txnType);
        StringBuilder packedReq = new StringBuilder();
        String packedRequest = "";
        String lrc = "";
        // Only these eight types take the TLV path; a type matching no branch leaves packedRequest
        // and lrc empty, so the method returns just "01".
        if(txnType == Constants.PURCHASE || txnType == Constants.PURCHASE_NAQD || txnType == Constants.AUTHORIZATION || txnType == Constants.ADVICE
                || txnType == Constants.REVERSAL || txnType == Constants.REFUND || txnType == Constants.CASH_ADVANCE || txnType == Constants.PRE_AUTH_VOID) {

                if(!isValid){
                    return "";
                }

                // Both purchase types send type code 00; the others send txnType in uppercase hex
                // padded to two digits, e.g. 10 gives "A", then "0A".
                if(txnType == Constants.PURCHASE || txnType == Constants.PURCHASE_NAQD)
                    packedReq.append("FF01"+String.format("%02d", 0));
                else
                    packedReq.append("FF01"+Utils.leadPad(""+Integer.toHexString(txnType).toUpperCase(), 2, "0"));

                packedReq.append(prepareSalesRequest(request, txnType));
                // The trailing 11 is part of the body, so it is counted in the length and covered
                // by the LRC.
                packedReq.append("11");

                // The length is hex characters divided by two, i.e. the body's byte count: a
                // 40-char body gives 20. The LRC then covers length and body but not the leading
                // 01.
                String len = Utils.getHexFromIntFourDigits((packedReq.toString().length())/2);
                packedRequest = len + packedReq.toString();

                byte[] data = Utils.hexStringToBytes(packedRequest);
                lrc = Utils.toHexString(Utils.calculateLRC(data));

        }else if(txnType == -2){
            // If tranaction type is Handshake Request
            packedReq.append("FF01" +Utils.leadPad(request.substring(0, request.length()-1), 2, "0"));

            // The handshake body holds only the type code, taken from the request minus its final
            // character.
            String len = Utils.getHexFromIntFourDigits((packedReq.toString().length())/2);
            packedRequest = len + packedReq.toString();
            byte[] data = Utils.hexStringToBytes(packedRequest);
            lrc = Utils.toHexString(Utils.calculateLRC(data));
        }else if(txnType == -3){
            // If tranaction type is Handshake Response
            String dataReq[] = request.split(";");

            packedReq.append("FF01"+Utils.leadPad(dataReq[0], 2, "0"));

            // An optional second field, minus its final character, is hex-encoded under DF61 with
            // length 0A and padded with F to 20 hex chars.
            if(dataReq.length > 1)
                packedReq.append("DF610A"+ Utils.endPad(Utils.toHexString(dataReq[1].substring(0, dataReq[1].length()-1).getBytes()), 20, "F"));

            String len = Utils.getHexFromIntFourDigits((packedReq.toString().length())/2);
            packedRequest = len + packedReq.toString();

            byte[] data = Utils.hexStringToBytes(packedRequest);
            lrc = Utils.toHexString(Utils.calculateLRC(data));
        }

        String req = "01"+packedRequest+lrc;
        return req;
    }

    // Checks the number of ';' separated fields expected for the transaction type
    private boolean isValidBuffer(String request, int txnType) {
        // A request ending in "!" passes whatever its field count; CASH_ADVANCE and PRE_AUTH_VOID
        // have no count rule, so they pass only this way.
        if(request.endsWith("!"))
            return true;
        // String.split drops trailing empty strings, so "1;2;3;" and "1;2;3" both count 3.
        String values[] = request.split(";");
        if(txnType == Constants.PURCHASE){
            if(values.length == 3)
                return true;
        }else if(txnType == Constants.PURCHASE_NAQD){
            if(values.length == 4)
                return true;
        }else if(txnType == Constants.ADVICE){
            if(values.length == 6)
                return true;
        }else if(txnType == Constants.AUTHORIZATION){
            if(values.length == 3)
                return true;
        }else if(txnType == Constants.REVERSAL){
            if(values.length == 3)
                return true;
        }else if(txnType == Constants.REFUND){
            if(values.length == 5)
                return true;
        }

        return false;
    }

    public String prepareSalesRequest(String buffer, int txnType){
        StringBuilder request = new StringBuilder();

        // The final character is dropped before splitting, so "100;T1;R1;" yields the fields 100,
        // T1 and R1.
        String buf = buffer.substring(0, buffer.length()-1);
        String[] values = buf.split(";");

        String[] tags = getTransTags(txnType).split("-");

        // A six-field refund carries a PAN, packed under tag 02 before 61 and 81.
        if(txnType == Constants.REFUND){
            if(values.length == 6) // If values has PAN in it
                tags = REFUND_WITH_PAN.split("-");
            else
                tags = REFUND.split("-");
        }

        // Tag i takes values[i]; fewer values than tags throws ArrayIndexOutOfBoundsException, and
        // extra values are ignored.
        for (int tagsItr = 0; tagsItr < tags.length;tagsItr++) {
            request.append("DF"+tags[tagsItr]);
            request.append(packTLV(tags[tagsItr], values[tagsItr]));
        }

        return request.toString();
    }

    public String packTLV(String tag, String val) {
        int len = 12;

        // Strips - + . ^ : , so "1,234.50" becomes "123450".
        String value = val.replaceAll("[-+.^:,]","");

        // Each branch returns a hex length byte and then the value; tag 04 with 123450 gives 06 +
        // 000000123450.
        if("04".equals(tag)){
            return "06"+Utils.leadPad(value, 12, "0");
        } else if("61".equals(tag)){
            return "0A"+Utils.endPad(Utils.toHexString(value.getBytes()), 20, "F");
        } else if("81".equals(tag)){
            // Pads with 30, the hex of ASCII '0', to 32 hex chars (16 bytes).
            return "10"+Utils.leadPad(Utils.toHexString(value.getBytes()), 32, "30");
        } else if("36".equals(tag)){
            return "06"+Utils.leadPad(value, 12, "0");
        } else if("38".equals(tag)){
            return "06"+Utils.leadPad(Utils.toHexString(value.getBytes()), 12, "0");
        } else if("25".equals(tag)){
            // No padding here: the 0C length matches only a 12-byte value.
            return "0C"+Utils.toHexString(value.getBytes());
        } else if("24".equals(tag)){
            String dt = Utils.leadPad(value, 8, "0");
            return "08"+Utils.toHexString(dt.getBytes());
        } else if("02".equals(tag)){
            return "10"+Utils.toHexString(value.getBytes());
        }
        // Unknown tags add no value bytes, leaving a bare DFnn in the output.
        return "";
    }

    private String getTransTags(int trxType){
        switch (trxType){
            case Constants.PURCHASE:
                return PURCHASE_TRX;
            case Constants.PURCHASE_NAQD:
                return PURCHASE_NAQD_TRX;
            case Constants.REFUND:
                return REFUND;
            case Constants.REVERSAL:
                return REVERSAL;
            case Constants.AUTHORIZATION:
                return AUTHORIZATION;
            case Constants.ADVICE:
                return ADVICE;
            case Constants.CASH_ADVANCE:
                return CASH_ADVANCE;
            case Constants.PRE_AUTH_VOID:
                return PRE_AUTH_VOID;
            default:
                break;
        }

        return "";
    }
}
