package com.solterix.rds.library.model;

/**
 * One entry of the message wall. servizio "RDSNEXT" marks a message from the station.
 */
public class MessageDTO {

    private String msg_id;
    private String nickname;
    private String avatar;
    private String servizio;
    private String message;

    public String getMsg_id() {
        return msg_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getServizio() {
        return servizio;
    }

    public String getMessage() {
        return message;
    }
}
