package com.solterix.rds.library.model;

/**
 * A dedication (onDMDedicaReceived). No member is used yet.
 */
public class DedicaDTO {
}
