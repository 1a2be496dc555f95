/*
 * Keeps one MINA TCP client session and turns its incoming bytes into hex-text frames for a
 * callback. connect opens the socket with this object as the session handler. sendMessage writes
 * hex strings as bytes, and MINA calls messageReceived for each read. Reads gather in a spaced-hex
 * buffer until the two length bytes in the header show the frame is whole, while a few fixed short
 * replies skip the buffer. Session, callback and buffer are static, so every caller of getInstance
 * shares them.
 */
package net.galnevex.ecr.tcp;

import java.net.InetSocketAddress;

import net.galnevex.ecr.manager.onMessageReceived;
import net.galnevex.ecr.utils.Utils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TCPConnection extends IoHandlerAdapter {

    private static TCPConnection INSTANCE;

    private IoConnector connector;

    private static IoSession session;
    private static onMessageReceived mCallback;
    public static String mTempBuffer = "";
    private static int mTempLen = 0;
    // header plus the largest payload a two-byte length field can declare, in hex digits
    private static final int MAX_FRAME_HEX_LENGTH = 8 + 0xFFFF * 2;
    

    private TCPConnection(onMessageReceived callback) {
        mCallback = callback;

    }

    /**
     * Only the first call creates the instance, so the callback passed on any later call is
     * ignored.
     */
    public static TCPConnection getInstance(onMessageReceived callback) {
        if (INSTANCE == null) {
            INSTANCE = new TCPConnection(callback);
        }

        return INSTANCE;
    }

    /**
     * A second call first disposes the old connector. The call then blocks until the attempt ends.
     * It returns true only when the new session is connected, and any exception during the attempt
     * is printed and gives false.
     */
    public boolean connect(String ip, int port) {
        // the previous connector's threads and its session end with it
        if (connector != null) {
            connector.dispose();
        }
        connector = new NioSocketConnector();
        connector.setHandler(this);
        try {
            ConnectFuture connFuture = connector
                    .connect(new InetSocketAddress(ip, port));
            connFuture.awaitUninterruptibly();
            session = connFuture.getSession();
            if (session.isConnected()) {

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public void disconnect(){
        try{
        if (session != null) {
                // Passing true closes the session at once instead of waiting for pending writes to
                // flush.
                session.close(true);
            }} catch (Exception e) {
            e.printStackTrace();
           
        }     
        
                      
    }

    /**
     * Needs a session from a successful connect. Clearing the buffer first keeps a reply from
     * being joined to bytes left over from an earlier exchange.
     */
    public void sendMessage(String msg) {
        mTempBuffer = "";
        mTempLen = 0;
         System.out.println("Inside message "+msg);
        session.write(IoBuffer.wrap(Utils.hexStringToBytes(msg)));
      
    }
    
    public String getBuffer(){
        return mTempBuffer;
    }

    @Override
    public void messageReceived(IoSession iosession, Object message) throws Exception {
        
        IoBuffer bbuf = (IoBuffer) message;
        byte[] bytes = new byte[bbuf.limit()];

        bbuf.get(bytes);

        String result = Utils.bytesToHexsWithSpace(bytes, true).trim();
        System.out.println(" result is inside messageReceived " + result);
        // ACK and short status frames are passed on directly
        if ("06".equals(result) || "01 00 01 06 07 01".equals(result) || "01 00 01 06 07".equals(result))
        {
            if (mCallback != null) {
                mCallback.messageReceived(result);
            }
            mTempLen = 0;
            mTempBuffer = "";
            return;
        }
        // A space is added only when the buffered digits form whole bytes, which keeps the text as
        // space-separated pairs.
        if (mTempBuffer.length() != 0 && mTempBuffer.replaceAll("\\s", "").length() % 2 == 0) {
            mTempBuffer += " " + result;
        } else {
            mTempBuffer += result;
        }

        // frame payload length is taken from the header bytes after the first one
        if (mTempLen == 0 && mTempBuffer.length() > 8) {
            String length = mTempBuffer.substring(3, 8).replaceAll("\\s", "");
            int len = Integer.parseInt(length, 16);
            mTempLen = len * 2;
        }

        // The frame is complete when every digit except the 8 not covered by the length field has
        // arrived. With length 5 that is 18 digits. A read can also carry the start of the next
        // frame: that rest is handled as a read of its own.
        if (mTempBuffer.replaceAll("\\s", "").length() - 8 >= mTempLen) {
            // Each byte takes three characters with its separator, less one for the last. For
            // length 5: (10+8)/2*3-1 = 26, the end of nine bytes, and rest starts after the space
            // at index 26.
            int frameEnd = (mTempLen + 8) / 2 * 3 - 1;
            String rest = mTempBuffer.substring(Math.min(frameEnd + 1, mTempBuffer.length()));
            mTempLen = 0;
            if (mCallback != null) {
                mCallback.messageReceived(mTempBuffer.substring(0, frameEnd));
            }
            mTempBuffer = "";
            if (!rest.isEmpty()) {
                // Each frame that follows in the same read adds one nested call.
                messageReceived(iosession, IoBuffer.wrap(Utils.hexStringToBytes(rest.replace(" ", ""))));
            }
        }else if(mTempBuffer.length() > 2000 && mTempBuffer.contains("DF 81")){
             mTempLen = 0;
            if (mCallback != null) {
                mCallback.messageReceived(mTempBuffer);
            }
            mTempBuffer = "";
        }else if(mTempBuffer.replaceAll("\\s", "").length() > MAX_FRAME_HEX_LENGTH){
            mTempLen = 0;
            mTempBuffer = "";
        }
         System.out.println("Inside messageReceived "+mTempBuffer);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception {
        cause.printStackTrace();
        super.exceptionCaught(session, cause);
    }


}
