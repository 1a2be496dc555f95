/*
 * A Thread subclass whose run body is empty, so a started instance ends at once.
 */
package net.galnevex.ecr.utils;

public class AutoThread extends Thread {

	public void run() {


	}
}
