/*
 * Card integration for A10 boards. powerOn clears the powered-off flag and sets the system
 * screen-off timeout to -1, and reboot runs powerOn before the base reboot thread. Every watchdog
 * method feeds the device through GlobalFuns.FeedA20Wtd(1). Start first tries to make
 * /dev/watchdog writable, and start and kick pass the feed result to the service facade's addLog
 * only when it differs from the previous result.
 */
package com.qualatra.android.player.music2.card;

import android.provider.Settings;
import android.util.Log;

import com.qualatra.android.player.music2.services.ConfigurationSvcImpl;
import com.qualatra.android.player.music2.services.ServiceFacadeImpl;
import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.cydeno.Daemon;
import com.cydeno.GlobalFuns;

import java.util.logging.Level;
import java.util.logging.Logger;

public class A10CardIntegration extends AbstractCardIntegration {

	/**
	 * Last watchdog feed result; starting at -1 means the first result that isn't -1 is always
	 * passed to addLog.
	 */
	int lastResult = -1;

	public A10CardIntegration(ConfigurationUtil application) {
		super(application);
	}

	@Override
	public void powerOn() {
		isPoweredOff = false;
		try {
			Settings.System.putInt(application.getContentResolver(), 
					Settings.System.SCREEN_OFF_TIMEOUT, -1);
		} catch (Throwable e) {
			Log.i(A10CardIntegration.class.getSimpleName(), "ERROR AL SETEAR SCREEN TIMEOUT", e);
		}
	}
	
	@Override
	public void startWatchdog() {
		Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "Kicking a10 wtd...");
		try{
			// Only Errors from the shell call are swallowed so the feed below still runs;
			// Exceptions propagate.
			GlobalFuns.execShell("chmod 777 /dev/watchdog");
		}catch(Error e){}
		int res = GlobalFuns.FeedA20Wtd(1);
		Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "WATCHDOG RETORNO:::: "+ res);
		if(lastResult != res){
			// Example: results 0, 0, 1 log twice. The first 0 differs from -1, the second matches,
			// and 1 differs again.
			new ServiceFacadeImpl(new ConfigurationSvcImpl(application)).addLog("WATCHDOG::::: "+ res);
		}
		lastResult = res;
	}
	
	@Override
	public void kickWatchdog() {
		Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "Kicking a10 wtd...");
		int res = GlobalFuns.FeedA20Wtd(1);
		Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "WATCHDOG RETORNO:::: "+ res);
		if(lastResult != res){
			new ServiceFacadeImpl(new ConfigurationSvcImpl(application)).addLog("WATCHDOG::::: "+ res);
		}
		lastResult = res;
	}
	@Override
	public void stopWatchdog() {
		Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "Kicking a10 wtd...");
		// The result here is neither checked nor stored in lastResult.
		GlobalFuns.FeedA20Wtd(1);
	}
	
	@Override
	public void reboot() {
		// Restores the flag and screen timeout before the base class starts its reboot thread.
		powerOn();
		
		super.reboot();
	}

}
