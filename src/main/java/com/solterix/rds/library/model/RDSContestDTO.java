/*
 * Read-only state of the current contest: active and dev flags, whether its page opens in a web
 * view, and the page url.
 */
package com.solterix.rds.library.model;

/**
 * The current contest.
 */
public class RDSContestDTO {

    private boolean attivo;
    private boolean dev;
    private boolean webview;
    private String url;

    public boolean isAttivo() {
        return attivo;
    }

    public boolean isDev() {
        return dev;
    }

    public boolean isWebview() {
        return webview;
    }

    public String getUrl() {
        return url;
    }
}
