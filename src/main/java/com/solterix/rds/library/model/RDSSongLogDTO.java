package com.solterix.rds.library.model;

/**
 * A song of the song log (onDMCheCanzoneEra). No member is used.
 */
public class RDSSongLogDTO {
}
