/*
 * Wraps a list of AudioVotedWrapper items, which is stored and returned by reference and is null
 * until set.
 */
package com.qualatra.player.model.integration;

import java.util.List;

public class AudioVotedContainer {

    private List<AudioVotedWrapper> items;
    
    public List<AudioVotedWrapper> getItems() {
        return items;
    }

    public void setItems(List<AudioVotedWrapper> items) {
        this.items = items;
    }
}
