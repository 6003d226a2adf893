/*
 * Records one download: source URL, ETag, length, local folder path and file name, plus an int
 * version. All fields are strings except version, a primitive that reads 0 when never set. Length
 * is kept as text, so it must be parsed before any numeric comparison. Nothing checks that
 * filepath and filename together name an existing file.
 */
package com.qualatra.player.model.integration;

/**
 * Stored beside each downloaded file: where it came from, its ETag and length, and its local path.
 */
public class FileDownloadInfo {

    private String url;
    private String etag;
    private String length;
    private String filepath;
    private String filename;
    private int version;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
