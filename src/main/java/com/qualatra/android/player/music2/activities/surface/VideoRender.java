/*
 * Video renderer whose VideoSurface drives a MediaPlayer from SurfaceHolder callbacks.
 * surfaceCreated builds the player for the media URL and prepares it asynchronously,
 * surfaceChanged rebinds the display, and surfaceDestroyed releases it. Preparation finishing
 * starts playback, a playback error reports error() to the renderer, and completion calls
 * finish(). The outer renderer keeps the empty load and render of BaseSurfaceRender.
 */
package com.qualatra.android.player.music2.activities.surface;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualatra.android.player.music2.activities.SurfacePlayer;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.renderer.Controller;

import java.io.IOException;

public class VideoRender extends BaseSurfaceRender{


	public VideoRender(Component component, Ad ad, Controller controller, SurfacePlayer player) {
		super(component, ad, controller,player);
	}
	

	
	private class VideoSurface extends SurfaceView implements SurfaceHolder.Callback{
		private final String mediaUrl;
		/**
		 * Created in surfaceCreated; surfaceChanged and surfaceDestroyed dereference it, so they
		 * rely on surfaceCreated having run first.
		 */
		private MediaPlayer mediaPlayer;
		public VideoSurface(Context context, String mediaUrl) {
			super(context);
			this.mediaUrl = mediaUrl;
		}

		
		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setScreenOnWhilePlaying(true);
			try {
				mediaPlayer.setDataSource(mediaUrl);
				// prepareAsync returns at once; playback starts only from the prepared listener
				// set below.
				mediaPlayer.prepareAsync();
				
			} catch (IOException e) {
				e.printStackTrace();
				// After a bad data source the error is reported, but the listeners are still
				// installed on the unprepared player.
				error();
			}
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					error();
					// Returning false tells MediaPlayer the error was not handled, so it also
					// calls the completion listener, which leads to finish() after error().
					return false;
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Rebinds the display once preparation finishes, then plays.
					mp.setDisplay(holder);
					mp.start();
				}
			});
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			mediaPlayer.setDisplay(holder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// A released player can't be reused; a fresh one is built on the next surfaceCreated.
			mediaPlayer.release();
		}
		
	}



}
