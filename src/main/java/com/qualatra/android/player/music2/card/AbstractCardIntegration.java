/*
 * Shared card behavior for the hardware variants. powerOff locks the screen once through
 * DevicePolicyManager. reboot tries three ways of running reboot on a background thread and then
 * stops the watchdog. takeScreenshot writes the window's root view as a JPEG to the base folder,
 * and setSystemVolume scales a percentage to the music stream's maximum. Subclasses supply powerOn
 * and the watchdog methods and share the isPoweredOff flag and the ConfigurationUtil.
 */
package com.qualatra.android.player.music2.card;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.qualatra.android.player.music2.util.ConfigurationUtil;
import com.cydeno.GlobalFuns;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.FileOutputStream;

public abstract class AbstractCardIntegration implements CardIntegration {

	/**
	 * Once true, powerOff returns at once. The subclasses' powerOn sets it back to false.
	 */
	protected Boolean isPoweredOff = false;
	/**
	 * Source of system services, the content resolver and broadcasts for all subclasses; reboot
	 * also calls its stopWatchdog.
	 */
	protected final ConfigurationUtil application;

	public AbstractCardIntegration(ConfigurationUtil application) {
		this.application = application;
	}

	@Override
	public void powerOff() {
		if (isPoweredOff) {
			return;
		}
		isPoweredOff = true;
		try {
			// lockNow works only for an active device admin. A SecurityException is caught, but
			// the flag is already true, so later calls return at once until powerOn resets it.
			DevicePolicyManager devicePolicy = (DevicePolicyManager) application.getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (devicePolicy != null) {
				devicePolicy.lockNow();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reboot() {
		Log.i(AbstractCardIntegration.class.getSimpleName(), "####SE HA EJECUTADO EL REINICIO!!!");
		// Runs on a new thread so the caller is not blocked. Each attempt swallows its failure so
		// the next is tried, and stopWatchdog is reached only if the device has not already gone
		// down.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GlobalFuns.runCmd("reboot");
				} catch (Throwable e) {
				}
				try {
					GlobalFuns.execShell("reboot");
				} catch (Throwable e) {
				}
				try {
					Shell.SU.run("reboot");
				} catch (Throwable e) {
				}
				application.stopWatchdog();
			}
		}).start();
	}

	@Override
	public void takeScreenshot(Window window) {
		try {
			String filePath = ConfigurationUtil.getBaseFolder() + "screenshot.jpg";

			View view = window.getDecorView().getRootView();

			// The drawing cache is turned on only around the bitmap copy.
			view.setDrawingCacheEnabled(true);

			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

			view.setDrawingCacheEnabled(false);

			File imageFile = new File(filePath);

			// Each call overwrites the same screenshot.jpg in the base folder.
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	@Override
	public void setSystemVolume(Integer percentaje) {
		try {
			AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
			Integer maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log.i(AbstractCardIntegration.class.getSimpleName(), "Volumen maximo: " + maxVolume);
			Log.i(AbstractCardIntegration.class.getSimpleName(), "Volumen configurado: " + percentaje);
			// Integer math truncates: a maximum of 15 at 50 percent gives 7, and 0 percent gives
			// 0. Values over 100 give more than the maximum and are passed on unchanged.
			Integer volumeSet = maxVolume * percentaje / 100;
			Log.i(AbstractCardIntegration.class.getSimpleName(), "Volumen a colocar: " + volumeSet);
			// Flag 0 changes the volume without showing the volume UI; any failure is silently
			// ignored.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSet, 0);
		} catch (Throwable e) {
		}
	}
}
