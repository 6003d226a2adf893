/*
 * Holds a player's selected playlists and two music flags, and implements Serializable so it can
 * be written with Java serialization. Each getter replaces a null field with a default, an empty
 * ArrayList or false, and stores it, so reading never returns null, and the first read can change
 * the object.
 */
package com.qualatra.player.model.integration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerState implements Serializable {

    private List<String> selectedPlaylists;
    private Boolean isMusicPaused;
    private Boolean isMusicInSecondPlane;

    /**
     * The returned list is the stored one, so adding playlist names to it changes this state,
     * unlike DeviceInfo.getAds on a null list. Calling setSelectedPlaylists(null) is undone by the
     * next read.
     */
    public List<String> getSelectedPlaylists() {
        if (selectedPlaylists == null) {
            selectedPlaylists = new ArrayList<>();
        }
        return selectedPlaylists;
    }

    public void setSelectedPlaylists(List<String> selectedPlaylists) {
        this.selectedPlaylists = selectedPlaylists;
    }

    public Boolean getIsMusicPaused() {
        if (isMusicPaused == null) {
            isMusicPaused = false;
        }
        return isMusicPaused;
    }

    public void setIsMusicPaused(Boolean isMusicPaused) {
        this.isMusicPaused = isMusicPaused;
    }

    public Boolean getIsMusicInSecondPlane() {
        if (isMusicInSecondPlane == null) {
            isMusicInSecondPlane = false;
        }
        return isMusicInSecondPlane;
    }

    public void setIsMusicInSecondPlane(Boolean isMusicInSecondPlane) {
        this.isMusicInSecondPlane = isMusicInSecondPlane;
    }

}
