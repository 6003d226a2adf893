/*
 * Serializable holder of a playlist's id, name and cron expressions, with plain getters and
 * setters and no checks.
 */
package com.qualatra.player.model.inner;

import java.io.Serializable;
import java.util.List;

/**
 * A playlist (container) whose ads play while one of its crons matches.
 */
public class Playlist implements Serializable {

    private String id;
    private String name;
    private List<String> crons;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getCrons() {
        return crons;
    }

    public void setCrons(List<String> crons) {
        // Stores the given list itself, so later changes made through the caller's reference show
        // up here.
        this.crons = crons;
    }
}
