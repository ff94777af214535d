/*
 * Groups like counts into six lists by the kind of object: songs, programmes, hosts, comments,
 * podcasts and programme reactions. Every list starts null and is replaced whole by its setter,
 * which keeps the given reference, so a reader must handle null and will see later edits made to
 * the list passed in.
 */
package com.solterix.rds.library.model;

import java.util.List;

/**
 * Likes grouped by the kind of object liked.
 */
public class RDSLikeGroupDTO {

    private List<RDSLikeDTO> songLikes;
    private List<RDSLikeDTO> programLikes;
    private List<RDSLikeDTO> conduttoreLikes;
    private List<RDSLikeDTO> commentoLikes;
    private List<RDSLikeDTO> podcastLikes;
    /**
     * Reactions reuse RDSLikeDTO, so each entry is an object id with a count, the same shape as
     * the likes.
     */
    private List<RDSLikeDTO> programReaction;

    public List<RDSLikeDTO> getSongLikes() {
        return songLikes;
    }

    public void setSongLikes(List<RDSLikeDTO> songLikes) {
        this.songLikes = songLikes;
    }

    public List<RDSLikeDTO> getProgramLikes() {
        return programLikes;
    }

    public void setProgramLikes(List<RDSLikeDTO> programLikes) {
        this.programLikes = programLikes;
    }

    public List<RDSLikeDTO> getConduttoreLikes() {
        return conduttoreLikes;
    }

    public void setConduttoreLikes(List<RDSLikeDTO> conduttoreLikes) {
        this.conduttoreLikes = conduttoreLikes;
    }

    public List<RDSLikeDTO> getCommentoLikes() {
        return commentoLikes;
    }

    public void setCommentoLikes(List<RDSLikeDTO> commentoLikes) {
        this.commentoLikes = commentoLikes;
    }

    public List<RDSLikeDTO> getPodcastLikes() {
        return podcastLikes;
    }

    public void setPodcastLikes(List<RDSLikeDTO> podcastLikes) {
        this.podcastLikes = podcastLikes;
    }

    public List<RDSLikeDTO> getProgramReaction() {
        return programReaction;
    }

    public void setProgramReaction(List<RDSLikeDTO> programReaction) {
        this.programReaction = programReaction;
    }
}
