package com.jalralor.showcase.dbdownload;

/**
 * Path of the downloaded (or already present) show database, or an error.
 */
public class ShowDbResponse extends AsyncRespond {
    private String showDbPath;

    public String getShowDbPath() {
        return showDbPath;
    }

    public void setShowDbPath(String showDbPath) {
        this.showDbPath = showDbPath;
    }
}
