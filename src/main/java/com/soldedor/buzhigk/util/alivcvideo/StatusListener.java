/*
 * Callback contract that takes an integer status and returns an integer result.
 */
package com.soldedor.buzhigk.util.alivcvideo;

public interface StatusListener {
    int notifyStatus(int status);
}
