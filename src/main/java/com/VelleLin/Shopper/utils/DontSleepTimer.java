/*
 * A TimerTask whose run does nothing, so executing it has no effect.
 */
package com.VelleLin.Shopper.utils;

import java.util.TimerTask;

public class DontSleepTimer extends TimerTask {

	@Override
	public void run() {
	}

}
