package com.solterix.rds.library.model;

/**
 * A podcast item (onDMSearchPodcast, onDMPodcastByCategory). No member is used.
 */
public class PodcastItemDTO {
}
