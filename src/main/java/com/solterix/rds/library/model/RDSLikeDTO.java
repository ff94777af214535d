package com.solterix.rds.library.model;

/**
 * The likes given to one object.
 */
public class RDSLikeDTO {

    private String objId;
    private int likes;

    public RDSLikeDTO(String objId, int likes) {
        this.objId = objId;
        this.likes = likes;
    }

    /**
     * A first tap counts one like.
     */
    public RDSLikeDTO(String objId) {
        this(objId, 1);
    }

    public String getObjId() {
        return objId;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
