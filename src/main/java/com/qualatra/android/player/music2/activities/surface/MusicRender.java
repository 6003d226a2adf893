/*
 * Renderer the factory returns for ads whose video presentation fullview contains ".mp3"; it
 * overrides nothing, so every callback stays empty.
 */
package com.qualatra.android.player.music2.activities.surface;

import com.qualatra.android.player.music2.activities.SurfacePlayer;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.renderer.Controller;

public class MusicRender extends BaseSurfaceRender {

	public MusicRender(Component component, Ad ad, Controller controller, SurfacePlayer player) {
		super(component, ad, controller, player);
	}

}
