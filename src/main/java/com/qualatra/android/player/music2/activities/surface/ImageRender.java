/*
 * Shows an ad's still image. load reports ready at once, and render builds a SurfaceView and
 * installs it as the player's content view. That view's onDraw decodes the image file at the
 * component's size and draws it at the origin.
 */
package com.qualatra.android.player.music2.activities.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.qualatra.android.player.music2.activities.SurfacePlayer;
import com.qualatra.android.player.music2.util.ImageUtil;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.renderer.Controller;

public class ImageRender extends BaseSurfaceRender {

	
	public ImageRender(Component component, Ad ad, Controller controller, SurfacePlayer player) {
		super(component, ad, controller, player);
	}

	@Override
	public void load() {
		// Nothing is preloaded: readiness is signalled immediately, and decoding happens only when
		// the view draws.
		ready();
	}

	@Override
	public void render() {
		Presentation presentation = getAd().findVideoPresentacion();
		// The thumbnail is preferred, and fullview is used only when the thumbnail is null, so an
		// empty thumbnail string is still taken as the path.
		String mediaUrl = presentation.getThumbnail()==null ? presentation.getFullview() : presentation.getThumbnail();
		// The player is passed as the view's Context, so SurfacePlayer has to be a Context
		// subclass.
		ImageSurface image = new ImageSurface(getPlayer(), mediaUrl);
		// A SurfaceView skips onDraw unless drawing is enabled.
		image.setWillNotDraw(false);
		getPlayer().setContentView(image);
	}
	
	private class ImageSurface extends SurfaceView{

		private final String mediaUrl;
		
		public ImageSurface(Context context, String mediaUrl) {
			super(context);
			this.mediaUrl = mediaUrl;
		}

		public ImageSurface(Context context, AttributeSet attrs, String mediaUrl) {
			super(context, attrs);
			this.mediaUrl = mediaUrl;
		}
		

		public ImageSurface(Context context, AttributeSet attrs, int defStyle, String mediaUrl) {
			super(context, attrs, defStyle);
			this.mediaUrl = mediaUrl;
		}
		

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Decoding runs again on every onDraw call, with a new Paint each time. Width and
			// height come from the outer renderer's component and are unboxed with intValue, so a
			// null size throws here.
			canvas.drawBitmap(ImageUtil.decodeSampledBitmapFromFile(mediaUrl, getComponent().getWidth().intValue(), getComponent().getHeight().intValue())
							, 0, 0, new Paint());
		}
	}
}
