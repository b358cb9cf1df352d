/*
 * Stand-in for the Alivc live player SDK's AccessKeyCallback: gives the player its access key.
 */
package com.alivc.player;

public interface AccessKeyCallback {
    AccessKey getAccessToken();
}
