package com.solterix.rds.library.model;

/**
 * The weekly schedule (onDMPalinsestoSettimanale). No member is used yet.
 */
public class RDSSitePalinsestoSubtemplatesDTO {
}
