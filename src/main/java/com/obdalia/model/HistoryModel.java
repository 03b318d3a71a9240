/*
 * Plain holder for one saved browser row. Every string field starts as "", so a getter on an unset
 * field returns "" rather than null, and length starts at 0. Timestamp, mime type, status and
 * length can be set but have no getter here.
 */
package com.obdalia.model;

/**
 * One row of the browser's history, tab, bookmark or download table.
 */
public class HistoryModel {

    private String id = "";
    private String name = "";
    private String url = "";
    private String image = "";
    private String timestamp = "";
    private String mimeType = "";
    private String status = "";
    private long length;

    public HistoryModel() {
    }

    /**
     * Only name and url are set; id, image and the other fields keep their "" or 0 defaults.
     */
    public HistoryModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    /**
     * The id is kept as a string; DownloadTest parses it back to a long to look up the table row.
     */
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
