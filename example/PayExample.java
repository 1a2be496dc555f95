// A caller of the library: checks the terminal's status, reads its ID and runs one purchase,
// over TCP or a serial port, printing what comes back and writing the receipt to receipt.html.
//
//   java -cp <library classpath> example/PayExample.java tcp <host> <port> <amount>
//   java -cp <library classpath> example/PayExample.java serial <port> <amount>

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import net.galnevex.ecr.ECRWrapper;
import net.galnevex.ecr.manager.onApiResponseListener;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.utils.Constants;

public class PayExample {

    /**
     * Arguments are positional: "tcp host port amount" or "serial port amount". A missing argument
     * fails with ArrayIndexOutOfBoundsException before any terminal call is made.
     */
    public static void main(String[] args) throws Exception {
        ECRWrapper ecr = ECRWrapper.getInstance();
        boolean tcp = "tcp".equals(args[0]);
        // The amount sits one place later over TCP because TCP takes both a host and a port. For
        // example, "tcp host 5000 10.00" reads args[3] = "10.00", so the purchase request becomes
        // "10.00;1;1!".
        String amount = args[tcp ? 3 : 2];
        // amount;DF 61 value;ECR reference!
        String purchase = amount + ";1;1!";

        // A single listener serves the purchase. onECRMessage prints the terminal's prompts while
        // the purchase runs, and the outcome then arrives at either onSuccess or onError.
        onApiResponseListener<TransactionResponse> listener = new onApiResponseListener<TransactionResponse>() {
            public void onSuccess(TransactionResponse response) {
                System.out.println("APPROVED: amount " + response.getAmount() + ", response code " + response.getResponseCode()
                        + ", STAN " + response.getStan() + ", RRN " + response.getRRN() + ", auth code " + response.getAuthCode()
                        + ", card " + response.getPan() + ", ECR ref " + response.getEcrRef());
                // FileOutputStream without append truncates any earlier receipt.html in the
                // working directory. A failed write only prints a stack trace, after the approval
                // line has already been printed.
                try (Writer out = new OutputStreamWriter(new FileOutputStream("receipt.html"), StandardCharsets.UTF_8)) {
                    out.write(response.getHTMLReceipt());
                    System.out.println("receipt written to receipt.html");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onError(String errorCode, String errorMessage) {
                System.out.println("ERROR " + errorCode + ": " + errorMessage);
            }

            public void onECRMessage(String status, String message) {
                System.out.println("terminal: " + status + " " + message);
            }
        };

        // Both branches make the same three calls in the same order: status, terminal ID, then
        // purchase. They differ only in how the terminal is addressed.
        if (tcp) {
            String host = args[1];
            int port = Integer.parseInt(args[2]);
            System.out.println("status: " + ecr.api_TCPIPCheckStatus(host, port, "04!"));
            TerminalData id = ecr.api_TCPIPGetTerminalID(host, port, "07!");
            System.out.println("terminal ID: " + id.getTerminalID() + " (code " + id.getResponseCode() + ")");
            ecr.api_RequestTCPIPTrxn(host, port, Constants.PURCHASE, 1, purchase, listener);
        } else {
            String port = args[1];
            // The serial branch passes the same line settings (115200, 0, 8, 1) to all three
            // calls. A change to one must be repeated in the other two.
            System.out.println("status: " + ecr.api_CheckStatus(port, 115200, 0, 8, 1, "04!"));
            TerminalData id = ecr.api_GetCOMTerminalID(port, 115200, 0, 8, 1, "07!");
            System.out.println("terminal ID: " + id.getTerminalID() + " (code " + id.getResponseCode() + ")");
            ecr.api_RequestCOMTrxn(port, 115200, 0, 8, 1, Constants.PURCHASE, 1, purchase, listener);
        }
        // System.exit ends the JVM even if non-daemon threads are still alive, so the example ends
        // as soon as the purchase call returns.
        System.exit(0);
    }
}
