package com.solterix.rds.library.model;

/**
 * A weather entry (onDMMeteo). No member is used yet.
 */
public class RDSMeteoDTO {
}
