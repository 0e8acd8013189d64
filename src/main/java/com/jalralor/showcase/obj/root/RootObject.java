package com.jalralor.showcase.obj.root;

/**
 * Base of the list models. A row can stand for a section header that only carries its text.
 */
public class RootObject {

    boolean header = false;
    String headerText;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
}
