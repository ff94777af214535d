package com.solterix.rds.library.model;

/**
 * A weather entry (onDMMeteo). No member is used.
 */
public class RDSMeteoDTO {
}
