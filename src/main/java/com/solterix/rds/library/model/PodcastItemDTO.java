package com.solterix.rds.library.model;

/**
 * A podcast item (onDMSearchPodcast, onDMPodcastByCategory). No member is used yet.
 */
public class PodcastItemDTO {
}
