/*
 * Picks a surface renderer for an ad by testing, in order, its title, type and video presentation.
 * A YOUTUBE title gives null, and a WEB_ title prefix or WEB type gives WebRender. A fullview
 * containing .mp3 gives MusicRender, and a still image gives ImageRender. A fullview with VIDEO
 * type or containing .mp4 gives VideoRender; anything else, and any NullPointerException while
 * testing, gives null. The watermark and touchable-screen renderers are always null.
 */
package com.qualatra.android.player.music2.activities.surface;

import android.util.Log;

import com.qualatra.android.player.music2.activities.SurfacePlayer;
import com.qualatra.android.player.music2.activities.renderers.RendererFactoryImpl;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.renderer.Controller;
import com.qualatra.player.model.renderer.Renderer;
import com.qualatra.player.model.renderer.RendererFactory;

public class RenderFactoryImpl implements RendererFactory {
	
	/**
	 * Passed unchanged to every renderer this factory creates.
	 */
	SurfacePlayer player;
	
	public RenderFactoryImpl(SurfacePlayer player) {
		this.player = player;
	}

	@Override
	public Renderer getRendererInstance(Ad ad, Component component, Controller controller) {
		// This log runs outside the try, so a null ad throws here instead of yielding null.
		Log.i(RendererFactoryImpl.class.getSimpleName(), "Obteniendo renderer para anuncio: "+ad.getTitle());
		try{
			// Order matters: a WEB_ title with an .mp3 fullview becomes WebRender. A null title
			// passes this test but makes startsWith throw, so even a video ad without a title
			// yields null.
			if ("YOUTUBE".equalsIgnoreCase(ad.getTitle()) ) {
				/*si es el anuncio de youtube*/
				return null;
			}else
			
			if(ad.getTitle().startsWith("WEB_") || "WEB".equalsIgnoreCase(ad.getType())){
				/*si es un anuncio WEB*/
				return new WebRender(component, ad, controller, player);
			}else if(ad.findVideoPresentacion()!=null && ad.findVideoPresentacion().getFullview()!=null && ad.findVideoPresentacion().getFullview().contains(".mp3")){
				/*si es un anuncio de MUSICA*/
				return new MusicRender(component, ad, controller, player);
			}else
			if((ad.findVideoPresentacion()!=null) && ad.findVideoPresentacion().isStillImage()){
				/*si es un anuncio de IMAGEN*/
				return new ImageRender(component, ad, controller, player);
			}else{
				// presentation can be null here. The resulting NullPointerException is caught below
				// and yields null.
				Presentation presentation = ad.findVideoPresentacion();
				// Example: type VIDEO with fullview clip.mov gives VideoRender, a null type with
				// clip.mp4 also does, and a null fullview gives null.
				if(presentation.getFullview()!=null && ("VIDEO".equalsIgnoreCase(ad.getType()) || presentation.getFullview().contains(".mp4"))){
					/*si es un anuncio de VIDEO*/
					return new VideoRender(component, ad, controller, player);
				}else
					return null;
			}
		}catch(NullPointerException e){
			// This also catches NullPointerExceptions thrown from the renderer constructors.
			return null;
		}
		
	}

	@Override
	public Renderer getWatermarkRenderer(Ad ad, Component component, Controller controller) {
		return null;
	}

	@Override
	public Renderer getTouchableScreenRenderer(Ad ad, Component component, Controller controller) {
		return null;
	}
}
