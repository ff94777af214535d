/*
 * Read-only record of one host: a numeric id plus name, picture, Instagram and biography strings,
 * kept with no checks or formatting. PalinsestoDTO lists its hosts with this type.
 */
package com.solterix.rds.library.model;

import java.io.Serializable;

/**
 * A radio host.
 */
public class RDSConduttoreDTO implements Serializable {

    private int conduttoreId;
    private String nomeComepleto;
    private String immagine;
    private String instagram;
    private String bio;

    public int getConduttoreId() {
        return conduttoreId;
    }

    public String getNomeComepleto() {
        return nomeComepleto;
    }

    public String getImmagine() {
        return immagine;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getBio() {
        return bio;
    }
}
