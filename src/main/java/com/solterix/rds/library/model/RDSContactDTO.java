/*
 * Read-only row of station contact data: a label, its value and an image, all kept as strings
 * exactly as received.
 */
package com.solterix.rds.library.model;

/**
 * A contact row of the station.
 */
public class RDSContactDTO {

    private String contattoText;
    private String contattoValue;
    private String contattoImage;

    public String getContattoText() {
        return contattoText;
    }

    public String getContattoValue() {
        return contattoValue;
    }

    public String getContattoImage() {
        return contattoImage;
    }
}
