/*
 * Mutable message object with a getter and setter for each private field. It carries the sender
 * and recipient client ids, the content, the sender's UserInfo, an int chat type, the time as text
 * and a counter. Accessor names keep the field underscores, as in getFrom_client_id, and no setter
 * checks its input.
 */
package com.soldedor.buzhigk.bean;

/**
 * socket 消息推送对象
 */
public class SocketInfo {

    private String type;
    private String from_client_id;
    private String to_client_id;
    private String content;//内容
    private UserInfo from_client_user;//用户信息
    private int chat_type;
    /**
     * The time is kept as text exactly as set; nothing here parses or checks its format.
     */
    private String time;
    /**
     * Stays 0 until setNumber is called, as chat_type does.
     */
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public String getFrom_client_id() {
        return from_client_id;
    }

    /**
     * Returns the held UserInfo reference itself, so changes made through it also show in this
     * object.
     */
    public UserInfo getFrom_client_user() {
        return from_client_user;
    }

    public String getTo_client_id() {
        return to_client_id;
    }

    public String getContent() {
        return content;
    }

    public int getChat_type() {
        return chat_type;
    }


    public String getTime() {
        return time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFrom_client_id(String from_client_id) {
        this.from_client_id = from_client_id;
    }

    public void setFrom_client_user(UserInfo from_client_user) {
        this.from_client_user = from_client_user;
    }

    public void setTo_client_id(String to_client_id) {
        this.to_client_id = to_client_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
