package com.solterix.rds.library.api.response;

/**
 * History of dedications; this app receives none.
 */
public class DedicaHistoryResponse extends RDSApiResponse {
}
