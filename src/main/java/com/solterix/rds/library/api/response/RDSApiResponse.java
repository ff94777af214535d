package com.solterix.rds.library.api.response;

import java.io.Serializable;

/**
 * The common answer of the backend: status and result are 0 or more on success, message is the
 * text for the user, url the address of what was uploaded. Every other answer extends it.
 */
public class RDSApiResponse implements Serializable {

    private int status;
    private int result;
    private String message;
    private String url;

    public int getStatus() {
        return status;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
