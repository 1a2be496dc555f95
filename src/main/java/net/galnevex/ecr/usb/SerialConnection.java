/*
 * Drives a serial port through jssc. It opens the port with the given line settings, sends hex
 * strings as raw bytes and rebuilds replies into spaced-hex frames for a callback. writeData arms
 * reading: it clears the state, sets canRead and attaches the SerialPortReader on the first write
 * after each connect, so nothing is read before a message is sent. The reader passes the first 06
 * after each send as an acknowledgement and passes two fixed status replies only between frames.
 * Other bytes are buffered until the header's length bytes show the frame is whole. All framing
 * state is static and shared by the singleton and its reader.
 */
package net.galnevex.ecr.usb;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

import net.galnevex.ecr.manager.onMessageReceived;
import net.galnevex.ecr.utils.Utils;

public class SerialConnection {

    private static SerialConnection INSTANCE;

    private OutputStream mOutputStream;
    private SerialPort mSerialPort;
    private static onMessageReceived mCallback;
    private static String mTempBuffer = "";
    private static int mTempLen = 0;
    /**
     * Set by writeData and cleared by disconnect. While it is false, the reader ignores incoming
     * data.
     */
    private static boolean canRead = false;
    /**
     * Set once the first 06 after a send has been passed on, so any later 06 read goes into the
     * frame buffer.
     */
    private static boolean ack = false;
    private static boolean isProcessing = false;
    // jssc refuses to add a second listener to a port, or to remove one it does not have
    private boolean listenerAdded = false;
    // header plus the largest payload a two-byte length field can declare, in hex digits
    private static final int MAX_FRAME_HEX_LENGTH = 8 + 0xFFFF * 2;

    private SerialPortReader mReader;

    private SerialConnection(onMessageReceived callback) {
        mCallback = callback;
        mReader = new SerialPortReader();

    }

    /**
     * Only the first call creates the instance, so the callback passed on any later call is
     * ignored.
     */
    public static SerialConnection getInstance(onMessageReceived callback) {
        if (INSTANCE == null) {
            INSTANCE = new SerialConnection(callback);
        }

        return INSTANCE;
    }

    public List<String> getAvailPorts() {
        String[] ports = SerialPortList.getPortNames();
        List<String> pts = new ArrayList<String>();
        for (int i = 0; i < ports.length; i++) {
            pts.add(ports[i]);
        }
        return pts;
    }

    /**
     * Any earlier port is purged and closed, and errors there are ignored. The arguments reach
     * setParams in the order baud, databits, stopbit, parity. No listener is attached here,
     * because writeData does that. Returns false only when opening or configuring the new port
     * throws.
     */
    public boolean connect(String port, int baud, int parity, int databits, int stopbit) {
        try {
            try {
            if (mSerialPort != null) {
                 mSerialPort.purgePort(SerialPort.PURGE_TXCLEAR);
                mSerialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                      mSerialPort.closePort();
                mSerialPort.removeEventListener();
               
            }
            }catch(Exception e){
                
            }
            mSerialPort = new SerialPort(port);
            // A new port object starts with no listener, so the next write must add one.
            listenerAdded = false;
            mSerialPort.openPort();
            int mask = SerialPort.MASK_RXCHAR;
            mSerialPort.setEventsMask(mask);
            mSerialPort.setParams(baud, databits, stopbit, parity);
            mTempLen = 0;
            mTempBuffer = "";
           
            return true;
        } catch (SerialPortException ex) {
            Logger.getLogger(SerialConnection.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    public void disconnect() {
        try {
            if (mSerialPort != null) {
                if (listenerAdded) {
                    mSerialPort.removeEventListener();
                    listenerAdded = false;
                }
                // writeData builds a fresh reader on the next send.
                mReader = null;
                canRead = false;
                mSerialPort.purgePort(SerialPort.PURGE_TXCLEAR);
                mSerialPort.purgePort(SerialPort.PURGE_RXCLEAR);
                      mSerialPort.closePort();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String data) {
        writeData(data);
    }

    /**
     * Every two hex digits become one byte, so "0A1B" becomes 0x0A, 0x1B. A string of odd length
     * or with non-hex digits throws inside the loop and is caught before any state is reset or any
     * byte is sent.
     */
    private void writeData(String buffer_data) {
        try {
            byte[] buffer = new byte[buffer_data.length() / 2];
            int l = 0;
            for (int i = 0; i < buffer_data.length(); i = i + 2) {
                String temp = buffer_data.substring(i, i + 2);
                if (temp != "") {
                    int decimal = Integer.parseInt(temp, 16);
                    buffer[l] = (byte) decimal;
                    l += 1;
                }
            }

            ack = false;
            mTempLen = 0;
            mTempBuffer = "";
            canRead = true;
            // Purging just before the write drops unread input, so bytes received before this
            // message are not taken as part of its reply.
            mSerialPort.purgePort(SerialPort.PURGE_TXCLEAR);
            mSerialPort.purgePort(SerialPort.PURGE_RXCLEAR);
            if (mReader == null) {
                mReader = new SerialPortReader();
            }
            if (!listenerAdded) {
                mSerialPort.addEventListener(mReader);
                listenerAdded = true;
            }
            mSerialPort.writeBytes(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getBuffer() {
        return mTempBuffer;
    }

    class SerialPortReader implements SerialPortEventListener {

        @Override
        public void serialEvent(SerialPortEvent event) {
            if (event.isRXCHAR() && event.getEventValue() > 0 && canRead) {
                try {
                    isProcessing = true;
                    int bufLen = event.getEventValue();
                    // Reads exactly as many bytes as the event reports.
                    byte[] newData = mSerialPort.readBytes(bufLen);
                    String result = Utils.bytesToHexsWithSpace(newData, true).trim();
                    if (!ack && "06".equals(result)) {
                        if (mCallback != null) {
                            mCallback.messageReceived("06");
                        }
                        ack = true;
                        mTempLen = 0;
                        mTempBuffer = "";
                        return;
                    }

                    // Accepted only while no frame is in progress, so the same bytes arriving
                    // mid-frame are buffered as data.
                    if ((mTempBuffer.isEmpty() && ("01 00 01 06 07 01".equals(result) || "01 00 01 06 07".equals(result)))) {
                        if (mCallback != null) {
                            mCallback.messageReceived(result);
                        }
                        mTempLen = 0;
                        mTempBuffer = "";
                        return;
                    }


                    if (mTempBuffer.length() != 0 && mTempBuffer.replaceAll("\\s", "").length() % 2 == 0) {
                        mTempBuffer += " " + result;
                        // Folds runs of spaces left by joining reads into one.
                        mTempBuffer = mTempBuffer.replaceAll(" +", " ");
                    } else {
                        mTempBuffer += result;
                        mTempBuffer = mTempBuffer.replaceAll(" +", " ");
                    }
                    // frame payload length is taken from the header bytes after the first one
                    if (mTempLen == 0 && mTempBuffer.length() > 8) {
                        String length = mTempBuffer.substring(3, 8).replaceAll("\\s", "");
                        int len = Integer.parseInt(length, 16);
                        mTempLen = len * 2;
                    }
                    // Needs an exact match. For length 5, the frame is delivered only at exactly
                    // 18 digits. A read that goes past that leaves the frame buffered until the
                    // 2000-character or size-limit branch applies.
                    if (mTempBuffer.replaceAll("\\s", "").length() - 8 == mTempLen) {
                        mTempLen = 0;
                        if (mCallback != null) {
                            mCallback.messageReceived(mTempBuffer);
                        }
                        mTempBuffer = "";
                    } else if (mTempBuffer.length() > 2000 && mTempBuffer.contains("DF 81")) {
                        mTempLen = 0;
                        if (mCallback != null) {
                            mCallback.messageReceived(mTempBuffer);
                        }
                        mTempBuffer = "";
                    } else if (mTempBuffer.replaceAll("\\s", "").length() > MAX_FRAME_HEX_LENGTH) {
                        mTempLen = 0;
                        mTempBuffer = "";
                    }

                } catch (SerialPortException ex) {
                    ex.printStackTrace();
                }
                finally{
                    isProcessing = false;
                }

            }

        }

    }

}
