package com.solterix.rds.library.model;

/**
 * A dedication (onDMDedicaReceived). No member is used.
 */
public class DedicaDTO {
}
