/*
 * Playback control that callers and renderers use to pause, resume, time a pause and skip to the
 * next ad. It also reads the component, the sample source and the pause state.
 */
package com.qualatra.player.model.renderer;

import com.qualatra.player.model.MultipleSampleSource;
import com.qualatra.player.model.inner.Component;

import java.util.Date;

public interface Controller {
    public MultipleSampleSource getMultipleSampleSource();
    public void pause();
    public void smoothPause();
    public void continuePlay();    
    public void pauseTime(Integer seconds);
    public void nextAd();
    public Component getComponent();
    public void setComponent(Component component);
    public Boolean getOnPause();
    public Date getLastPlayDate();
  
}
