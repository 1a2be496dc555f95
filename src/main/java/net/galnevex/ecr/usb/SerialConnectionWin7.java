/*
 * Drives a serial port through jSerialComm, and this object is itself the port's data listener.
 * connect opens and configures the port if it is not already open, registers this object for
 * data-received events and keeps the port's output stream. writeData uses that stream to send hex
 * strings as bytes. serialEvent passes 06 and one status reply straight to the callback. Otherwise
 * it gathers spaced-hex text until the header's length shows a frame is complete, and it feeds any
 * bytes after that frame back in as a further event.
 */
package net.galnevex.ecr.usb;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.galnevex.ecr.manager.onMessageReceived;
import net.galnevex.ecr.utils.Utils;

public class SerialConnectionWin7 implements SerialPortDataListener{

	private static SerialConnectionWin7 INSTANCE;
	private OutputStream mOutputStream;
	private SerialPort mSerialPort;
	 private static onMessageReceived mCallback;
	 private static String mTempBuffer = "";
	 private static int mTempLen = 0;
	 // header plus the largest payload a two-byte length field can declare, in hex digits
	 private static final int MAX_FRAME_HEX_LENGTH = 8 + 0xFFFF * 2;
	
	private SerialConnectionWin7(onMessageReceived callback) {
		mCallback = callback;
		
	}

	/**
	 * Only the first call creates the instance, so the callback passed on any later call is
	 * ignored.
	 */
	public static SerialConnectionWin7 getInstance(onMessageReceived callback) {
		if (INSTANCE == null) {
			INSTANCE = new SerialConnectionWin7(callback);
		}

		return INSTANCE;
	}
	
	public List<String> getAvailPorts()
	{
		SerialPort[] ports = SerialPort.getCommPorts();
		 List<String> pts = new ArrayList<String>();
		for(SerialPort port:ports)
		{
			pts.add(port.getSystemPortName());
		}
		return pts;
	}

	/**
	 * If the port is still open, the port name and line settings are ignored and only the listener
	 * and stream are set again. The settings go to setComPortParameters in the order baud,
	 * databits, stopbit, parity. Returns false only when opening a new port fails.
	 */
	public boolean connect(String port,int baud,int parity,int databits,int stopbit) {
		
		if(mSerialPort==null || !mSerialPort.isOpen()) {
			mSerialPort = SerialPort.getCommPort(port);
			mSerialPort.setComPortParameters(baud, databits, stopbit, parity); 
			boolean result = mSerialPort.openPort();
			if (result) {
				mSerialPort.addDataListener(this);
				mOutputStream = mSerialPort.getOutputStream();
				return true;
			}else{
				return false;
			}
		} else {
			mSerialPort.addDataListener(this);
			mOutputStream = mSerialPort.getOutputStream();
		}
		return true;
	}

	/**
	 * Any exception while closing is dropped without being reported.
	 */
	public void disconnect() {
		try {
			if (mSerialPort != null) {
				mSerialPort.closePort();
			}
		} catch (Exception e) {

		}
	}

	public void sendMessage(String data) {
		mTempBuffer = "";
             mTempLen = 0;
		writeData(data);
	}

	/**
	 * Every two hex digits become one byte, so "0A1B" becomes 0x0A, 0x1B. A string of odd length
	 * or with non-hex digits throws inside the loop, is printed, and nothing is written.
	 */
	private void writeData(String buffer_data) {
        try {
			byte[] buffer = new byte[buffer_data.length()/2];
			int l = 0;
			for(int i=0;i<buffer_data.length();i=i+2)
			{
				String temp = buffer_data.substring(i,i+2);
				if(temp != "") {
				int decimal = Integer.parseInt(temp,16);
				buffer[l] = (byte)decimal;
				l +=1;
				}
			}
			
            mOutputStream.write(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	 @Override
	    public int getListeningEvents() { return SerialPort.LISTENING_EVENT_DATA_RECEIVED; }
	public String getBuffer()
        {
            return mTempBuffer;
        }
	      @Override
            public void serialEvent(SerialPortEvent event)
	      {
	         if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_RECEIVED)
	            return;
	         byte[] newData = event.getReceivedData();
	         String result = Utils.bytesToHexsWithSpace(newData,true).trim();

                 // ACK and short status frames are passed on directly
                 if("06".equals(result) || "01 00 01 06 07 01".equals(result))
                 {
                     if (mCallback != null) {
                    mCallback.messageReceived(result);
                    }
                    return;
                 }
                 else{
                     // A space is added only when the buffered digits form whole bytes, which
                     // keeps the text as space-separated pairs.
                     if (mTempBuffer.length() != 0 && mTempBuffer.replaceAll("\\s","").length() % 2 == 0) {
                        mTempBuffer += " "+ result;
                    } else {
                        mTempBuffer += result;
                    }
                	
                 	}
                
                // frame payload length is taken from the header bytes after the first one
                if(mTempLen == 0 && mTempBuffer.length() > 8)
                {
                   // For "AA 00 05 ...", characters 3 to 7 give "0005", so mTempLen becomes 10 hex
                   // digits.
                   String length = mTempBuffer.substring(3,8).replaceAll("\\s","");
                   int len= Integer.parseInt(length,16);
               		mTempLen = len*2;
                }
                
                
                // 8 digits lie outside the declared length, so length 5 completes at 18 digits. A
                // read can also carry the start of the next frame: that rest is handled as a read
                // of its own.
                if(mTempBuffer.replaceAll("\\s","").length()-8 >= mTempLen)
                {
                    // Each byte takes three characters with its separator, less one for the last:
                    // (10+8)/2*3-1 = 26 marks the end of a nine-byte frame.
                    int frameEnd = (mTempLen + 8) / 2 * 3 - 1;
                    String rest = mTempBuffer.substring(Math.min(frameEnd + 1, mTempBuffer.length()));
                    mTempLen = 0;
                   if (mCallback != null) {
                    mCallback.messageReceived(mTempBuffer.substring(0, frameEnd));
                   }
                  mTempBuffer = "";
                  if (!rest.isEmpty()) {
                      // The leftover bytes are wrapped in a new data-received event and handled by
                      // a nested call.
                      serialEvent(new SerialPortEvent(mSerialPort, SerialPort.LISTENING_EVENT_DATA_RECEIVED, Utils.hexStringToBytes(rest.replace(" ", ""))));
                  }
                }
                else if(mTempBuffer.replaceAll("\\s","").length() > MAX_FRAME_HEX_LENGTH)
                {
                    mTempLen = 0;
                    mTempBuffer = "";
                }
	         
	      }
	
}
