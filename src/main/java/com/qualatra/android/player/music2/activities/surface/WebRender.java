/*
 * Renderer the factory returns for ads whose title starts with WEB_ or whose type is WEB; it
 * overrides nothing, so every callback is the empty base one.
 */
package com.qualatra.android.player.music2.activities.surface;

import com.qualatra.android.player.music2.activities.SurfacePlayer;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.renderer.Controller;

public class WebRender extends BaseSurfaceRender {

	
	public WebRender(Component component, Ad ad, Controller controller,	SurfacePlayer player) {
		super(component, ad, controller, player);
	}

}
