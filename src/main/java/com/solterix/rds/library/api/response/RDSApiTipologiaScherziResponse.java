package com.solterix.rds.library.api.response;

/**
 * Kinds of pranks; this app receives none.
 */
public class RDSApiTipologiaScherziResponse extends RDSApiResponse {
}
