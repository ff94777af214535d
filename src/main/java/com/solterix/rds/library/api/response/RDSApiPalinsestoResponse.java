package com.solterix.rds.library.api.response;

/**
 * A schedule in the backend's other shape; this app receives none.
 */
public class RDSApiPalinsestoResponse extends RDSApiResponse {
}
