package com.solterix.rds.library.api.response;

/**
 * Answer to the device's notification settings.
 */
public class NotificationsResponse extends RDSApiResponse {
}
