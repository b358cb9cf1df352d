/*
 * Stand-in for the Polyv video SDK's PolyvDownloaderErrorReason: why a download failed.
 */
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {

    private final String message;

    PolyvDownloaderErrorReason(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
