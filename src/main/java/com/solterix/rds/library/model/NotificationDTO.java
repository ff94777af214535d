/*
 * Holds a notification's text, time and cover as unparsed strings; only the text can be changed
 * afterwards, and RDSDataManager sends one back to delete it from the history.
 */
package com.solterix.rds.library.model;

/**
 * A push notification: history item or in-app banner.
 */
public class NotificationDTO {

    private String messaggio;
    private String orario;
    private String notificaCover;

    public String getMessaggio() {
        return messaggio;
    }

    public void setMessaggio(String messaggio) {
        this.messaggio = messaggio;
    }

    public String getOrario() {
        return orario;
    }

    public String getNotificaCover() {
        return notificaCover;
    }
}
