package com.solterix.rds.library.model;

/**
 * The weekly schedule (onDMPalinsestoSettimanale). No member is used.
 */
public class RDSSitePalinsestoSubtemplatesDTO {
}
