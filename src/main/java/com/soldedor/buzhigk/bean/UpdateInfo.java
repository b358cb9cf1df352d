/*
 * Public-field holder describing an app update, including its version text and download URL.
 */
package com.soldedor.buzhigk.bean;

public class UpdateInfo {
    public int app_id;
    public String app_name;
    public String version;
    public String update_log;
    public String download_url;
    public int update_install;
}
