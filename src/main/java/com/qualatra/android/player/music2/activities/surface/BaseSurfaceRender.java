/*
 * Base renderer for the surface player. It hands component, ad and controller to AbstractRenderer
 * and keeps the SurfacePlayer for subclasses. It gives empty bodies for every mode and lifecycle
 * callback, so each subclass overrides only the ones it needs.
 */
package com.qualatra.android.player.music2.activities.surface;

import com.qualatra.android.player.music2.activities.SurfacePlayer;
import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.renderer.AbstractRenderer;
import com.qualatra.player.model.renderer.Controller;

public class BaseSurfaceRender extends AbstractRenderer {

	/**
	 * Player whose content view subclasses replace; set once in the constructor and read through
	 * getPlayer.
	 */
	private final SurfacePlayer player;
	
	public BaseSurfaceRender(Component component, Ad ad, Controller controller, SurfacePlayer player) {
		super(component, ad, controller);
		this.player = player;
	}

	protected SurfacePlayer getPlayer() {
		return player;
	}
	
	@Override
	public void hide() {

	}

	@Override
	public void normalMode() {

	}

	@Override
	public void fullscreenMode() {

	}

	@Override
	public void load() {
		
	}
	@Override
	public void render() {

	}

}
