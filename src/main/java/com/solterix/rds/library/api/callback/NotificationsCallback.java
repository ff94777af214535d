/*
 * Binds the shared three-outcome callback to NotificationsResponse answers.
 */
package com.solterix.rds.library.api.callback;

import com.solterix.rds.library.api.response.NotificationsResponse;

public interface NotificationsCallback extends RDSApiBaseCallback<NotificationsResponse> {
}
