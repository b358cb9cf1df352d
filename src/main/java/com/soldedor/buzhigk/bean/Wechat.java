/*
 * Public-field holder for access and refresh tokens, an int lifetime, scope and user ids.
 */
package com.soldedor.buzhigk.bean;

public class Wechat {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
