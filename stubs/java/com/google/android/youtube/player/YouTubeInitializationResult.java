/*
 * Stand-in for the YouTube Android Player API, which no registry here serves. Only the result
 * this stand-in reports is named.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * The only constant here; the real enum also has SUCCESS and others.
     */
    SERVICE_MISSING
}
