/*
 * A plain holder for one downloadable document's fields, filled through setters and read through
 * getters; the extension has a setter only, and toString hands back the key alone.
 */
package com.jalralor.showcase.obj;

/**
 * A downloadable show document (SHOW_DB sup_mast type 991) and where its file goes.
 */
public class DocumentDownload {

    private String docsKey;
    private String docsTitle;
    private String docsFileInfo;
    private String docsDate;
    /**
     * The local path is stored and returned exactly as given, with no check that the file exists.
     */
    private String docsFilePath;
    private String docsExtension;
    private String docsUrl;

    public String getDocsKey() {
        return docsKey;
    }

    public void setDocsKey(String docsKey) {
        this.docsKey = docsKey;
    }

    public String getDocsTitle() {
        return docsTitle;
    }

    public void setDocsTitle(String docsTitle) {
        this.docsTitle = docsTitle;
    }

    public String getDocsFileInfo() {
        return docsFileInfo;
    }

    public void setDocsFileInfo(String docsFileInfo) {
        this.docsFileInfo = docsFileInfo;
    }

    public String getDocsDate() {
        return docsDate;
    }

    public void setDocsDate(String docsDate) {
        this.docsDate = docsDate;
    }

    public String getDocsFilePath() {
        return docsFilePath;
    }

    public void setDocsFilePath(String docsFilePath) {
        this.docsFilePath = docsFilePath;
    }

    public void setDocsExtension(String docsExtension) {
        this.docsExtension = docsExtension;
    }

    public String getDocsUrl() {
        return docsUrl;
    }

    public void setDocsUrl(String docsUrl) {
        this.docsUrl = docsUrl;
    }

    /**
     * The download is saved under this name (plus its extension), so one document keeps one file.
     */
    @Override
    public String toString() {
        // Returns null when no key was set, and two downloads with the same key get the same name.
        return docsKey;
    }
}
