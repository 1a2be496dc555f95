/*
 * Callback that hands a received message string to its listener.
 */
package net.galnevex.ecr.manager;

public interface onMessageReceived {
    public void messageReceived(String message);
}
