/*
 * Wraps one Long id, readable only; it is null unless filled by writing the field directly.
 */
package com.qualatra.player.model.integration;

import java.io.Serializable;

/**
 * Reference to a stored entity, as the server sends it.
 */
public class Key implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }
}
