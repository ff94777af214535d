package com.solterix.rds.library.api.response;

/**
 * How many of the user's notifications are still unread.
 */
public class NotificationStatusResponse extends RDSApiResponse {

    private int notificheToRead;

    public int getNotificheToRead() {
        return notificheToRead;
    }
}
