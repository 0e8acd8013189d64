package com.jalralor.showcase.dbdownload;

import android.text.TextUtils;

/**
 * Result of a background task: no error message means success.
 */
public class AsyncRespond {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(errorMessage);
    }
}
