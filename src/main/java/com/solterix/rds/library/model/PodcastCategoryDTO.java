package com.solterix.rds.library.model;

/**
 * A podcast category (onDM*ListItems). No member is used.
 */
public class PodcastCategoryDTO {
}
