package com.solterix.rds.library.api.response;

import com.solterix.rds.library.model.NotificationDTO;

import java.util.List;

/**
 * The notifications the user received, newest first.
 */
public class NotifHistoryResponse extends RDSApiResponse {

    private List<NotificationDTO> received;

    public List<NotificationDTO> getReceived() {
        return received;
    }
}
