/*
 * Card integration for A20 boards, with the same behavior as the A10 class. powerOn clears
 * isPoweredOff and sets the screen-off timeout to -1, and reboot calls powerOn first. Start, kick
 * and stop all feed FeedA20Wtd(1), with start first trying to open /dev/watchdog to writes.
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

public class A20CardIntegration extends AbstractCardIntegration {

	/**
	 * Previous feed result, -1 until the first feed; start and kick compare against it to log only
	 * changes.
	 */
	int lastResult = -1;

	public A20CardIntegration(ConfigurationUtil application) {
		super(application);
	}

	@Override
	public void powerOn() {
		isPoweredOff = false;
		try {

			Settings.System.putInt(application.getContentResolver(), 
					Settings.System.SCREEN_OFF_TIMEOUT, -1);
		} catch (Throwable e) {
			// Failures writing the setting are logged and otherwise ignored.
			Log.i(A20CardIntegration.class.getSimpleName(), "ERROR AL SETEAR SCREEN TIMEOUT", e);
		}
	}
	
	@Override
	public void startWatchdog() {
		Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "Kicking a10 wtd...");
		try{
			// Only Errors are swallowed; an Exception from this call ends startWatchdog before the
			// feed.
			GlobalFuns.execShell("chmod 777 /dev/watchdog");
		}catch(Error e){}
		int res = GlobalFuns.FeedA20Wtd(1);
		Logger.getLogger(Daemon.class.getSimpleName()).log(Level.INFO, "WATCHDOG RETORNO:::: "+ res);
		if(lastResult != res){
			// A new facade and configuration service are built for each change logged; repeated
			// identical results skip this.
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
		// The feed result is discarded and lastResult keeps its previous value.
		GlobalFuns.FeedA20Wtd(1);
	}
	
	@Override
	public void reboot() {
		powerOn();
		// Runs powerOn first so the flag and timeout are reset before the reboot thread starts.
		super.reboot();
	}

}
