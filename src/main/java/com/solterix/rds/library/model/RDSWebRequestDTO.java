package com.solterix.rds.library.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A page for the in-app web screen: its URL with the query parameters appended.
 */
public class RDSWebRequestDTO implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Appends name=value, after "?" for the first parameter and "&" for the others. The value is
     * URL-encoded as UTF-8; null is sent as empty.
     */
    public void urlAppendParam(String name, String value) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String current = url != null ? url : "";
        url = current + (current.contains("?") ? "&" : "?") + name + "=" + encoded;
    }
}
