/*
 * A TimerTask that sends one live-check message through log4u.sendLive each time it runs.
 */
package com.branetec;

import java.util.TimerTask;

public class log4uModRecycleTimer extends TimerTask {
	protected log4uModRecycleTimer() { }
	
	/**
	 *  scheduled Live Send Data
	 */
	@Override
	public void run() {
		log4u.sendLive();
	}
	
}
