/*
 * Declares the player-side configuration: the assigned Player and its setter, screen height and
 * width, service key, last update time, device code and free space, plus power off and on,
 * restart, a no-space notice, and reading, updating and clearing the PlayerState.
 */
package com.qualatra.player.model.svc;

import com.qualatra.player.model.inner.Player;
import com.qualatra.player.model.integration.PlayerState;

import java.util.Date;

public interface ConfigurationSvc {

    public Player getAnunciante();

    public Integer getHeight();

    public Integer getWidth();
    
    public String getServiceKey();
    
    public Date getLastUpdated();
    
    public void notifyNoSpace();

    void powerOff();

    void powerOn();

    void updatePlayerState(PlayerState playerState);

    Long getFreeSpace();
    
    public void setAnunciante(Player anunciante);

    public PlayerState getPlayerState();
    
    public PlayerState clearPlayerState();

    public void restart();

    public Long getDeviceCode();
}
