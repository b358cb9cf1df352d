/*
 * Mutable holder for the speaker of a live chat message, with uid, avatar, nickname and two course
 * icon strings. Each field has a plain getter and setter, and fields that are never set stay 0 or
 * null.
 */
package com.soldedor.buzhigk.bean;

/**
 * 直播聊天消息里的发言人（socket 的 userinfo / from_client_user）。
 */
public class UserInfo {

    private int uid;
    private String avatar;
    private String nickname;
    private String course_ico;
    private String course_name_ico;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCourse_ico() {
        return course_ico;
    }

    public void setCourse_ico(String course_ico) {
        this.course_ico = course_ico;
    }

    public String getCourse_name_ico() {
        return course_name_ico;
    }

    public void setCourse_name_ico(String course_name_ico) {
        this.course_name_ico = course_name_ico;
    }
}
