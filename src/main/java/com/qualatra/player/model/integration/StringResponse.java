/*
 * Holds one result string, readable only; it is null until filled directly.
 */
package com.qualatra.player.model.integration;

/**
 * A single string answered by the server.
 */
public class StringResponse {

    private String result;

    public String getResult() {
        return result;
    }
}
