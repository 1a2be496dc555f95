/*
 * Runs request and reply exchanges with a terminal over either a serial port or TCP, and hands
 * back results as return values or through an onApiResponseListener. Each public operation
 * connects, calls sendData to reset the shared state and send a frame, then spins until
 * messageReceived reports an acknowledgement and polls the queues for a reply or until a timeout.
 * The length of the reply picks the parser: more than 20 characters is a full response, and
 * anything shorter is a code read by parseOtherResponse. The queues, isAck and mReceivedBuffer are
 * static and shared by all operations, so only one exchange may run at a time. A second call would
 * clear the first call's replies.
 */
package net.galnevex.ecr.manager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.tcp.TCPConnection;
import net.galnevex.ecr.usb.SerialConnection;
import net.galnevex.ecr.utils.Constants;
import net.galnevex.ecr.utils.Logger;
import net.galnevex.ecr.utils.Utils;

/**
 * The serial and TCP connections get this object in the constructor and call messageReceived on
 * their own thread for each message they receive.
 */
public class RequestManager implements onMessageReceived {

    /**
     * Created eagerly when the class loads, so the connections are registered before any public
     * method can run.
     */
    public static RequestManager INSTANCE = new RequestManager();
    private RequestHandler handler;
    /**
     * Both connection fields are static but are set only by the constructor, through each
     * connection's getInstance(this).
     */
    private static SerialConnection mSerialConnection;
    private static TCPConnection mTCPConnection;
    /**
     * Written by the connection thread in messageReceived and read by the wait loops on the
     * caller's thread. The volatile flag lets a spinning loop see the change without locking.
     * sendData resets it to false before each send.
     */
    private static volatile boolean isAck = false;
    /**
     * Holds the last reply polled from a queue. The code after each loop uses it as the outcome
     * flag: every reply either ends the loop or is reset to "" to keep waiting, so null or ""
     * after the loop means no final reply came.
     */
    private static String mReceivedBuffer = "";
    /**
     * mMsgQue receives every message except a bare "06". mConnectQue receives only messages that
     * are not one of the three acknowledgement forms, so the connect tests never see
     * acknowledgement frames in their length checks. The connection thread adds while the
     * request thread polls and clears, so both are concurrent queues.
     */
    private static Queue<String> mMsgQue = new ConcurrentLinkedQueue<>();
    private static Queue<String> mConnectQue = new ConcurrentLinkedQueue<>();
    /**
     * Turns raw replies into codes, tag values and response models, and maps codes to messages for
     * the listener callbacks.
     */
    private ResponseParser mParser;
    /**
     * Both timeouts are in milliseconds, so 90000 is 90 seconds. TRX_TIMEOUT bounds transaction,
     * reconciliation and settings reads, and RESP_TIMEOUT bounds connect tests, status, terminal
     * ID and the serial settings write.
     */
    private int TRX_TIMEOUT = 90000;
    private int RESP_TIMEOUT = 90000;
    private Logger mLogger;
    private static java.util.logging.Logger logger;
    /**
     * Gives the timestamp prefix on every request and response log line.
     */
    private SimpleDateFormat dtf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private SimpleDateFormat dtfName = new SimpleDateFormat("yyyyMMdd");
    /**
     * Set just before each timestamped log line from both the caller's thread and the connection
     * thread, so it only holds the time of the most recent log entry.
     */
    private Date now ;

    /**
     * The logger is fetched before the connections are created and given this object, so a message
     * delivered right away already finds logger set in messageReceived.
     */
    private RequestManager() {
        handler = new RequestHandler();
        mLogger = Logger.getInstance() ;
        logger = mLogger.getLogger() ;
        mSerialConnection = SerialConnection.getInstance(this);
        mTCPConnection = TCPConnection.getInstance(this);
        mParser = new ResponseParser();
    }

    /**
     * Returns the single eager instance. The constructor is private, so every caller shares the
     * same queues and connections.
     */
    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sorts each incoming message. A bare "06" empties mMsgQue and only raises isAck. The two
     * other acknowledgement forms raise isAck and put one shape into mMsgQue, never into
     * mConnectQue. Everything else goes into both queues. For example, "01 00 01 06 07" is stored
     * as "01 00 01 06 07 01", which is 17 characters. The wait loops therefore treat it as a short
     * code and pass it to parseOtherResponse.
     */
    public void messageReceived(String message) {
        now = Calendar.getInstance().getTime();
        logger.info(dtf.format(now) + " Response : " + message);
        // Clearing here drops anything queued before the bare acknowledgement, so the wait loops
        // only see replies that come after it.
        if ("06".equals(message)) {
            mMsgQue.clear();
            isAck = true;
        } else if ("01 00 01 06 07 01".equals(message)) {
            isAck = true;
            mMsgQue.add(message);
        } else if ("01 00 01 06 07".equals(message)) {
            isAck = true;
            mMsgQue.add("01 00 01 06 07 01");
        } else {
            mMsgQue.add(message);
            mConnectQue.add(message);
        }
    }


    /**
     * type 0 sends over serial and any other value over TCP. txnType -1 sends buffer unchanged,
     * and any other value (such as -2, -3 or a real transaction type) is built by
     * handler.preparePurchaseRequest. The shared state is reset before the send, not after, so a
     * fast reply that arrives right after sending is not wiped. Leftovers from an earlier exchange
     * cannot satisfy this one.
     */
    private void sendData(int type, String buffer, int txnType) {
        now = Calendar.getInstance().getTime();
        mReceivedBuffer = "";
        mMsgQue.clear();
        mConnectQue.clear();
        isAck = false;
        String request = "";
        if (type == 0) {    // USB
            if (txnType == -1) {    // prepared request, sent as is
                request = buffer;
                mSerialConnection.sendMessage(request);
            } else {
                request = handler.preparePurchaseRequest(buffer, txnType);
                mSerialConnection.sendMessage(request);
            }
        } else {    //TCP
            if (txnType == -1) {
                request = buffer;
                mTCPConnection.sendMessage(request);
            } else {
                request = handler.preparePurchaseRequest(buffer, txnType);
                mTCPConnection.sendMessage(request);
            }
        }
        // Logging happens after the send but uses the time captured on entry, so the timestamp
        // marks when the request began.
        logger.info("************* New Request *************");
        logger.info(dtf.format(now) + " Request : " + request);
    }

    /**
     * Lists the serial ports the serial connection reports, for choosing the port argument of the
     * USB methods.
     */
    public List<String> getPorts() {
        return mSerialConnection.getAvailPorts();
    }

    /**
     * Opens the port, sends buffer through preparePurchaseRequest with -2, and polls mConnectQue
     * once an acknowledgement has arrived. Acknowledgement frames never reach that queue. Returns
     * SUCCESS if any long reply carried "00" under tag DF 85, ACK_FAIL otherwise, and COM_FAIL
     * without disconnecting when the port did not open.
     */
    public int connectUSBTest(String port, int baud, int parity, int databits, int stopbit, String buffer) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        boolean status = false;
        if (isConnected) {
            sendData(0, buffer, -2);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                // Until the acknowledgement comes, the loop spins without sleeping and without
                // reading the queue.
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mConnectQue.poll();
                // Replies over 20 characters are read for tag DF 85. A "00" there sets status, but
                // the loop does not end, so it goes on until RESP_TIMEOUT or a short "39" code.
                // Status never goes back to false once set.
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    String message = mParser.getValue(mReceivedBuffer, "DF 85");
                    if ("00".equals(message)) {
                        status = true;
                    }
                } else if (mReceivedBuffer != null && mReceivedBuffer.length() > 12) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    if("39".equals(code)) {
                        break;
                    }
                } else {
                    // An empty queue or a reply of 12 characters or fewer waits 1 ms before the
                    // next poll.
                    try {
                        Thread.sleep(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (status) {
                mSerialConnection.disconnect();
                return Constants.SUCCESS;
            } else {
                mSerialConnection.disconnect();
                return Constants.ACK_FAIL;
            }
        } else {
            return Constants.COM_FAIL;
        }

    }

    /**
     * Unlike the serial test, this loop does not wait for isAck and reads mConnectQue at once. The
     * first reply over 20 characters ends it, with SUCCESS only when tag DF 85 holds "00". Shorter
     * replies are skipped with a 1 ms sleep. The TCP connection is left open on every path.
     */
    public int connectTCPTest(String ip, int port, String buffer) {
        boolean isConnected = mTCPConnection.connect(ip, port);
        boolean status = false;
        if (isConnected) {
            sendData(1, buffer, -2);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                mReceivedBuffer = mConnectQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    String message = mParser.getValue(mReceivedBuffer, "DF 85");
                    if ("00".equals(message)) {
                        status = true;
                    }
                    break;
                } else {
                    try {
                        Thread.sleep(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (status) {
                return Constants.SUCCESS;
            } else {
                return Constants.ACK_FAIL;
            }
        } else {
            return Constants.COM_FAIL;
        }
    }

    /**
     * Returns a TerminalData whose response code means: "-3" if the connection failed, "0" with
     * the DF 83 value on a reply longer than 20 characters, the parsed code on a shorter non-empty
     * reply, and "-4" if no reply came before RESP_TIMEOUT. The fixed frame is sent unchanged
     * because txnType is -1.
     */
    public TerminalData getTerminalIDTCP(String ip, int port, String req) {
        boolean isConnected = mTCPConnection.connect(ip, port);
        TerminalData data = new TerminalData();
        data.setTerminalID("");
        data.setResponseCode("-3");
        if (isConnected) {
            // The terminal ID frame is sent unchanged because txnType is -1.
            sendData(1, Constants.TERMINAL_ID, -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                // mMsgQue can also hold the stored acknowledgement "01 00 01 06 07 01". At 17
                // characters it takes the short branch and ends the loop with whatever code
                // parseOtherResponse gives it.
                mReceivedBuffer = mMsgQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    data.setTerminalID(mParser.getValue(mReceivedBuffer, "DF 83"));
                    data.setResponseCode("0");
                    break;
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    data.setTerminalID("");
                    data.setResponseCode(code);
                    break;
                }
            }
            // Every reply ends the loop, so an empty last poll means none came before the timeout.
            if (mReceivedBuffer == null || mReceivedBuffer.isEmpty()) {
                data.setTerminalID("");
                data.setResponseCode("-4");
            }
        }
        return data;

    }

    /**
     * Gives the same response codes as getTerminalIDTCP ("-3", "0" with DF 83, a parsed code, or
     * "-4"). It always closes the serial port before returning, including when connect failed.
     */
    public TerminalData getTerminalIDUSB(String port, int baud, int parity, int databits, int stopbit, String buffer) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        TerminalData data = new TerminalData();
        data.setTerminalID("");
        data.setResponseCode("-3");
        if (isConnected) {
            sendData(0, Constants.TERMINAL_ID, -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    data.setTerminalID(mParser.getValue(mReceivedBuffer, "DF 83"));
                    data.setResponseCode("0");
                    break;
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    data.setTerminalID("");
                    data.setResponseCode(code);
                    break;
                }
            }
            // Every reply ends the loop with a break, so a null or empty last poll means nothing
            // arrived before RESP_TIMEOUT.
            if (mReceivedBuffer == null || mReceivedBuffer.isEmpty()) {
                data.setTerminalID("");
                data.setResponseCode("-4");
            }
        }
        mSerialConnection.disconnect();
        return data;

    }

    /**
     * Returns "04!" for any reply longer than 20 characters and the parsed code for a shorter
     * non-empty one. Returns "-4" when no reply came before RESP_TIMEOUT, and "" when the
     * connection fails.
     */
    public String checkStatusTCP(String ip, int port, String req) {
        boolean isConnected = mTCPConnection.connect(ip, port);
        String status = "";

        if (isConnected) {
            // The status frame is sent unchanged (txnType -1). The req argument plays no part in
            // what is sent.
            sendData(1, "010003FF0104F9", -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                System.out.println("Buffer value "+mReceivedBuffer);
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    status = "04!";
                    break;
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    status = mParser.parseOtherResponse(mReceivedBuffer);
                    break;
                }
            }
            // Status is filled only by a reply, so an empty value after the loop is reported as
            // "-4" for a timeout.
            if (status.isEmpty()) {
                return "-4";
            } else {
                return status;
            }
        } else {
            return status;
        }

    }

    /**
     * Follows the same rules as checkStatusTCP: "04!" for a long reply, the parsed code for a
     * short one, "-4" on timeout and "" when the port does not open. The serial port is not closed
     * here.
     */
    public String checkStatusUSB(String port, int baud, int parity, int databits, int stopbit, String buffer) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        String status = "";
        if (isConnected) {
            sendData(0, "010003FF0104F9", -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    status = "04!";
                    break;
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    System.out.println("Inside check status error parseOtherResponse");
                    status = mParser.parseOtherResponse(mReceivedBuffer);
                    break;
                }
            }
            if (status.isEmpty()) {
                return "-4";
            } else {
                return status;
            }
        } else {
            return status;
        }

    }

    /**
     * A long reply is parsed into a MerchantModel and passed to onSuccess, and a short one goes to
     * onError with its code and message text. mRes is checked for null only when connect fails, so
     * it must be non-null whenever the connection opens. The TCP connection stays open afterwards.
     */
    public void merchantDetailsTCP(String ip, int port, String req, onApiResponseListener mRes) {
        boolean isConnected = mTCPConnection.connect(ip, port);

        if (isConnected) {
            sendData(1, "010003FF010AF7", -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    MerchantModel data = mParser.parseMerchantDetails(mReceivedBuffer);
                    mRes.onSuccess(data);
                    break;
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    mRes.onError(code, mParser.getErrorMessage(code));
                    break;
                }
            }

            // Every reply ends the loop with one callback, so an empty last poll means a timeout
            // and the only callback is "-4".
            if (mReceivedBuffer == null || mReceivedBuffer.isEmpty()) {
                mRes.onError("-4", "ACK FAILED");
            }
        } else {
            if (mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }

    }

    /**
     * Uses the same reply handling as merchantDetailsTCP. Any exception ends the call without a
     * callback. The finally block still closes the serial port on every path, including a failed
     * connect.
     */
    public void merchantDetailsUSB(String port, int baud, int parity, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        try {
        if (isConnected) {

            sendData(0, "010003FF010AF7", -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    MerchantModel data = mParser.parseMerchantDetails(mReceivedBuffer);
                    mRes.onSuccess(data);
                    break;
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    mRes.onError(code, mParser.getErrorMessage(code));
                    break;
                }
            }

            if (mReceivedBuffer == null || mReceivedBuffer.isEmpty()) {
                mRes.onError("-4", "ACK FAILED");
            }
        } else {
            if (mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
        } catch(Exception e) {

        } finally {
            mSerialConnection.disconnect();
        }

    }

    /**
     * Runs a transaction over serial. buffer and txnType go through sendData, so txnType -1 sends
     * buffer unchanged and other values build the frame. resSent records whether a final callback
     * fired, so the fallback after the loop never reports a second result. Exceptions are printed,
     * and the port is closed in finally.
     */
    public void preformTransactionUSB(String port, int baud, int parity, int databits, int stopbit, int txnType, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        boolean resSent = false;
        try {
            if (isConnected) {
                System.out.println("inside preformTransactionUSB isConnected"+isConnected);
                sendData(0, buffer, txnType);
                long startTime = System.currentTimeMillis();
                while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                    if (!isAck) {
                        continue;
                    }
                    mReceivedBuffer = mMsgQue.poll();
                    // With mRes null, a long reply is polled but neither reported nor breaks the
                    // loop, so waiting goes on until TRX_TIMEOUT.
                    if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                        if (mRes != null) {
                            System.out.println("inside USB mReceivedBuffer.length() > 20 "+mReceivedBuffer);
                            TransactionResponse trxResp = mParser.parsePurchaseResponse(mReceivedBuffer);
                            mRes.onSuccess(trxResp);
                            resSent = true;
                            break;
                        }
                    } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                        System.out.println("inside USB !mReceivedBuffer.isEmpty() "+mReceivedBuffer);
                        // A short reply is read as a code. ECR codes are passed to onECRMessage as
                        // progress. Only those isError flags end the exchange; the rest reset
                        // mReceivedBuffer and keep waiting. Any non-ECR code is final and goes to
                        // onError. The stored acknowledgement "01 00 01 06 07 01" is handled on
                        // this path too.
                        String code = mParser.parseOtherResponse(mReceivedBuffer);
                        if (mParser.isECR(code)) {
                            System.out.println("mParser.isECR");
                            mRes.onECRMessage(code, mParser.getErrorMessage(code));
                            if (mParser.isError(code)) {
                                resSent = true;
                                System.out.println(" mParser error");
                                break;
                            }
                            mReceivedBuffer = "";
                        } else {
                            mRes.onError(code, mParser.getErrorMessage(code));
                            resSent = true;
                            break;
                        }
                    }
                }
                // After a timeout with no final callback, the serial connection's raw buffer is
                // checked. Over 2000 characters it is logged and parsed as a purchase response.
                // Anything shorter, including null, is reported as "-4".
                if (!resSent && mRes != null) {
                    String buf = mSerialConnection.getBuffer();
                    System.out.println("inside USB mSerialConnection.getBuffer() ");
                    if (buf != null && buf.length() > 2000) {
                        now = Calendar.getInstance().getTime();
                        logger.info(dtf.format(now) + " Response : " + buf);
                        System.out.println("inside USB  buf.length() > 2000 "+buf);
                        TransactionResponse trxResp = mParser.parsePurchaseResponse(buf);
                        mRes.onSuccess(trxResp);
                    } else {
                        mRes.onError("-4", "ACK FAILED");
                    }
                }
            } else {
                if (mRes != null) {
                    mRes.onError("-3", "COM FAILED");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSerialConnection.disconnect();

        }


    }

    /**
     * Works like preformTransactionUSB, but each pass also checks the TCP connection's raw buffer.
     * The order is: a queued reply over 20 characters, then a raw buffer over 1000 characters,
     * then a short code. For example, a queued 17-character acknowledgement with 1500 characters
     * waiting in the raw buffer is reported as a parsed purchase response, not as a code.
     */
    public void preformTransactionTCP(String ip, int port, int txnType, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mTCPConnection.connect(ip, port);
        boolean resSent = false;
        try {
            if (isConnected) {
                System.out.println("inside TCP isConnected"+isConnected);
                sendData(1, buffer, txnType);
                long startTime = System.currentTimeMillis();
                while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                    if (!isAck) {
                        continue;
                    }
                    mReceivedBuffer = mMsgQue.poll();
                    // read once: the connection's thread clears its buffer when the frame completes
                    String rawBuffer = mTCPConnection.getBuffer();
                    if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                        System.out.println("inside TCP mReceivedBuffer.length() > 20 "+mReceivedBuffer);
                        TransactionResponse trxResp = mParser.parsePurchaseResponse(mReceivedBuffer);
                        mRes.onSuccess(trxResp);
                        resSent = true;
                        break;
                    } else if(rawBuffer != null && rawBuffer.length() > 1000) {
                        System.out.println("inside TCP mTCPConnection.getBuffer().length() "+rawBuffer);
                        TransactionResponse trxResp = mParser.parsePurchaseResponse(rawBuffer);
                        mRes.onSuccess(trxResp);
                        resSent = true;
                        break;
                    } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                        System.out.println("inside TCP mTCPConnection.getBuffer() "+mReceivedBuffer);
                        String code = mParser.parseOtherResponse(mReceivedBuffer);
                        if (mParser.isECR(code)) {
                            System.out.println("mParser.isECR");
                            mRes.onECRMessage(code, mParser.getErrorMessage(code));
                            if (mParser.isError(code)) {
                                System.out.println(" mParser error");
                                resSent = true;
                                break;
                            }
                            mReceivedBuffer = "";
                            // The continue skips the onError below, so an ECR progress code that
                            // is not an error never ends the exchange.
                            continue;
                        }
                        mRes.onError(code, mParser.getErrorMessage(code));
                        resSent = true;
                        break;
                    }
                }
                // This fallback runs only when the loop timed out with no final callback. It uses
                // a higher limit of 2000 characters than the 1000 checked inside the loop.
                if (!resSent && mRes != null) {
                    String buf = mTCPConnection.getBuffer();
                    System.out.println("inside TCP getBuffer() ");
                    if (buf != null && buf.length() > 2000) {
                        now = Calendar.getInstance().getTime();
                        logger.info(dtf.format(now) + " Response : " + buf);
                        System.out.println("inside TCP  buf.length() > 2000 "+buf);
                        TransactionResponse trxResp = mParser.parsePurchaseResponse(buf);
                        mRes.onSuccess(trxResp);
                    } else {
                        mRes.onError("-4", "ACK FAILED");
                    }
                }
            } else {
                if (mRes != null) {
                    mRes.onError("-3", "COM FAILED");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The TCP connection is closed on every path here, including a failed connect.
            mTCPConnection.disconnect();
        }
    }

    /**
     * Sends with txnType -2, so the buffer goes through preparePurchaseRequest. "-4" is reported
     * when no final reply came before TRX_TIMEOUT: every reply ends the loop, so the last poll is
     * then empty.
     */
    public void preformRepeatTransactionTCP(String ip, int port, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mTCPConnection.connect(ip, port);

        if (isConnected) {
            // With txnType -2, buffer is built by preparePurchaseRequest and not sent unchanged.
            sendData(1, buffer, -2);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                // Long replies become TransactionResponse objects through parsePurchaseResponse,
                // and short ones follow the same ECR, isError and onError rules as the transaction
                // methods.
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    if (mRes != null) {
                        TransactionResponse trxResp = mParser.parsePurchaseResponse(mReceivedBuffer);
                        mRes.onSuccess(trxResp);
                        break;
                    }
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    if (mParser.isECR(code)) {
                        mRes.onECRMessage(code, mParser.getErrorMessage(code));
                        if (mParser.isError(code)) {
                            break;
                        }
                        mReceivedBuffer = "";
                        continue;
                    }
                    mRes.onError(code, mParser.getErrorMessage(code));
                    break;
                }
            }
            if ((mReceivedBuffer == null || mReceivedBuffer.isEmpty()) && mRes != null) {
                mRes.onError("-4", "ACK FAILED");
            }
        } else {
            if (mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }

    /**
     * Follows the same reply rules as preformRepeatTransactionTCP. Exceptions end the call without
     * a callback, and the serial port is closed in finally on every path.
     */
    public void preformRepeatTransactionUSB(String port, int baud, int parity, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        try {
            if (isConnected) {
                sendData(0, buffer, -2);
                long startTime = System.currentTimeMillis();
                while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                    if (!isAck) {
                        continue;
                    }
                    mReceivedBuffer = mMsgQue.poll();
                    if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                        if (mRes != null) {
                            TransactionResponse trxResp = mParser.parsePurchaseResponse(mReceivedBuffer);
                            mRes.onSuccess(trxResp);
                            break;
                        }
                    } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                        String code = mParser.parseOtherResponse(mReceivedBuffer);
                        if (mParser.isECR(code)) {
                            mRes.onECRMessage(code, mParser.getErrorMessage(code));
                            if (mParser.isError(code)) {
                                break;
                            }
                            mReceivedBuffer = "";
                            continue;
                        }
                        mRes.onError(code, mParser.getErrorMessage(code));
                        //Failure message
                        break;
                    }
                }
                if ((mReceivedBuffer == null || mReceivedBuffer.isEmpty()) && mRes != null) {
                    mRes.onError("-4", "ACK FAILED");
                }
            } else {
                if (mRes != null) {
                    mRes.onError("-3", "COM FAILED");
                }
            }
        } catch (Exception e) {

        } finally {
            mSerialConnection.disconnect();
        }
    }

    /**
     * Sends buffer through preparePurchaseRequest with txnType -3. Long replies are parsed by
     * parseReconResponse into a ReconResponse, and short codes follow the same ECR rules as
     * transactions. The TCP connection stays open afterwards.
     */
    public void preformReconciliationTransactionTCP(String ip, int port, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mTCPConnection.connect(ip, port);

        if (isConnected) {
            sendData(1, buffer, -3);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                // With mRes null, a long reply neither reports nor ends the loop, which then runs
                // until TRX_TIMEOUT.
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    if (mRes != null) {
                        ReconResponse reconResp = mParser.parseReconResponse(mReceivedBuffer);
                        mRes.onSuccess(reconResp);
                        break;
                    }
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    if (mParser.isECR(code)) {
                        mRes.onECRMessage(code, mParser.getErrorMessage(code));
                        if (mParser.isError(code)) {
                            break;
                        }
                        mReceivedBuffer = "";
                        continue;
                    }
                    mRes.onError(code, mParser.getErrorMessage(code));
                    break;
                }
            }
            if ((mReceivedBuffer == null || mReceivedBuffer.isEmpty()) && mRes != null) {
                mRes.onError("-4", "ACK FAILED");
            }
        } else {
            if (mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }

    /**
     * Follows the same reconciliation flow as the TCP variant, with the serial port closed in
     * finally on every path.
     */
    public void preformReconciliationTransactionUSB(String port, int baud, int parity, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        try {
            if (isConnected) {
                sendData(0, buffer, -3);
                long startTime = System.currentTimeMillis();
                while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                    if (!isAck) {
                        continue;
                    }
                    mReceivedBuffer = mMsgQue.poll();
                    if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                        if (mRes != null) {
                            ReconResponse reconResp = mParser.parseReconResponse(mReceivedBuffer);
                            mRes.onSuccess(reconResp);
                            break;
                        }
                    } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                        String code = mParser.parseOtherResponse(mReceivedBuffer);
                        if (mParser.isECR(code)) {
                            mRes.onECRMessage(code, mParser.getErrorMessage(code));
                            if (mParser.isError(code)) {
                                break;
                            }
                            mReceivedBuffer = "";
                            continue;
                        }
                        mRes.onError(code, mParser.getErrorMessage(code));
                        //Failure message
                        break;
                    }
                }
                if ((mReceivedBuffer == null || mReceivedBuffer.isEmpty()) && mRes != null) {
                    mRes.onError("-4", "ACK FAILED");
                }
            } else {
                if (mRes != null) {
                    mRes.onError("-3", "COM FAILED");
                }
            }
        } catch (Exception e) {

        } finally {
            mSerialConnection.disconnect();
        }


    }

    public void getECRSettings(String ip, int port, String buffer) {
        boolean isConnected = mTCPConnection.connect(ip, port);
        if (isConnected) {
            sendData(1, buffer, -2);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                if (isAck) {

                }
            }
            if (!isAck) {

            }
        }
    }

    public void getECRSettings(String port, int baud, int parity, int databits, int stopbit, String buffer) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        if (isConnected) {
            sendData(0, buffer, -2);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                if (isAck) {

                }
            }
        }
    }

    /**
     * type follows the same rule as sendData: 0 closes the serial port and any other value closes
     * the TCP connection.
     */
    public void disconnectConnection(int type) {
        if (type == 0) {    //USB
            mSerialConnection.disconnect();
        } else {
            mTCPConnection.disconnect();
        }
    }

    /**
     * Sends the fixed settings-read frame unchanged. A long reply is turned into a String by
     * parseGetSettingDetails and passed to onSuccess, and short codes follow the ECR and onError
     * rules of the transaction loops. mRes is checked for null only on a failed connect. The
     * finally block closes the port.
     */
    public void getECRSettings(String port, int baud, int parity, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        try {
        if (isConnected) {
            sendData(0, "010003FF0106FB", -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                        String data = mParser.parseGetSettingDetails(mReceivedBuffer);
                        mRes.onSuccess(data);
                        break;

                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    if (mParser.isECR(code)) {
                        mRes.onECRMessage(code, mParser.getErrorMessage(code));
                        if (mParser.isError(code)) {
                            break;
                        }
                        mReceivedBuffer = "";
                        continue;
                    }
                    mRes.onError(code, mParser.getErrorMessage(code));
                    break;
                }
            }
            // Every final reply breaks the loop, and an ECR progress code resets the buffer to "",
            // so an empty value here means the timeout passed.
            if (mReceivedBuffer == null || mReceivedBuffer.isEmpty()) {
                mRes.onError("-4", "ACK FAILED");
            }
        } else {
            if (mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
        } catch(Exception e) {

        } finally {
            mSerialConnection.disconnect();
        }
    }

    /**
     * Reads settings over TCP with the same frame and reply rules as the serial variant, but
     * leaves the TCP connection open afterwards.
     */
    public void getECRSettings(String ip, int port, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mTCPConnection.connect(ip, port);
        if (isConnected) {
            sendData(1, "010003FF0106FB", -1);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < TRX_TIMEOUT) {
                if (!isAck) {
                    continue;
                }
                mReceivedBuffer = mMsgQue.poll();
                if (mReceivedBuffer != null && mReceivedBuffer.length() > 20) {
                    String data = mParser.parseGetSettingDetails(mReceivedBuffer);
                    mRes.onSuccess(data);
                    break;
                } else if (mReceivedBuffer != null && !mReceivedBuffer.isEmpty()) {
                    String code = mParser.parseOtherResponse(mReceivedBuffer);
                    if (mParser.isECR(code)) {
                        mRes.onECRMessage(code, mParser.getErrorMessage(code));
                        if (mParser.isError(code)) {
                            break;
                        }
                        mReceivedBuffer = "";
                        continue;
                    }
                    mRes.onError(code, mParser.getErrorMessage(code));
                    break;
                }
            }
            if (mReceivedBuffer == null || mReceivedBuffer.isEmpty()) {
                mRes.onError("-4", "ACK FAILED");
            }
        } else {
            if (mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }

    /**
     * Builds and sends a settings frame, and closes the port once the terminal's acknowledgement
     * came or RESP_TIMEOUT passed: closing purges output that has not left yet. lrcReq must equal
     * req without its leading "01", so the check byte covers everything after it. Changing one
     * prefix without the other makes the appended LRC wrong.
     */
    public void setECRSettings(String port, int baud, int parity, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mSerialConnection.connect(port, baud, parity, databits, stopbit);
        try {
            if (isConnected) {
                // The settings text is turned into hex using the platform default charset of
                // getBytes(). The result is appended after a fixed header.
                String s = Utils.toHexString(buffer.getBytes());
                String req = "010009FF0106DF0D03" + s.replace("\\s+", "") ;
                String lrcReq = "0009FF0106DF0D03" + s.replace("\\s+", "") ;
                // The check byte is computed over the bytes of lrcReq and appended as hex. req and
                // lrcReq must share everything after the leading "01".
                byte lrc = Utils.calculateLRC(Utils.hexStringToBytes(lrcReq));
                String request = req + Utils.toHexString(lrc);
                sendData(0, request, -1);
                long startTime = System.currentTimeMillis();
                // The loop waits in 1 ms steps only until isAck is raised, and no reply content is
                // read.
                while (!isAck && (System.currentTimeMillis() - startTime) < RESP_TIMEOUT) {
                    Thread.sleep(1);
                }
            }
        } catch (Exception e) {

        } finally {
            mSerialConnection.disconnect();
        }
    }

    /**
     * Builds the same frame and check byte as the serial setECRSettings, then returns right after
     * sending without waiting for an acknowledgement. The TCP connection stays open.
     */
    public void setECRSettings(String ip, int port, String buffer, onApiResponseListener mRes) {
        boolean isConnected = mTCPConnection.connect(ip, port);
        if (isConnected) {
            String s = Utils.toHexString(buffer.getBytes());
            String req = "010009FF0106DF0D03" + s.replace("\\s+", "") ;
            String lrcReq = "0009FF0106DF0D03" + s.replace("\\s+", "") ;
            byte lrc = Utils.calculateLRC(Utils.hexStringToBytes(lrcReq));
            String request = req + Utils.toHexString(lrc);
            sendData(1, request, -1);
        }
    }

    /**
     * Passes the path to the shared Logger. The logger field already holds the
     * java.util.logging.Logger taken from that Logger in the constructor.
     */
    public void setLogPath(String filePath) {
        mLogger.Setlogfile(filePath);
    }

}
