/*
 * Holds one blob key string, null until set, with a plain getter and setter.
 */
package com.qualatra.player.model.integration;

public class BlobKeyTo {

    private String blobKey;
    
    public String getBlobKey() {
        return blobKey;
    }

    public void setBlobKey(String blobKey) {
        this.blobKey = blobKey;
    }    
}
