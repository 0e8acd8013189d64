package com.jalralor.showcase.obj;

/**
 * A document attached to a session or speaker: the question it answers, the text shown for it
 * and the key the document is downloaded by.
 */
public class Doc {

    private String docKey;
    private String docQuestion;
    private String displayDocumentText;

    public Doc(String docKey, String docQuestion, String displayDocumentText) {
        this.docKey = docKey;
        this.docQuestion = docQuestion;
        this.displayDocumentText = displayDocumentText;
    }

    public String getDocKey() {
        return docKey;
    }

    public String getDocQuestion() {
        return docQuestion;
    }

    public String getDisplayDocumentText() {
        return displayDocumentText;
    }
}
