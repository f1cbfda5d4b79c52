package com.solroren.sw.module.content.model;

/**
 * A photo being classified: its content file id, its photo type and its comment.
 */
public class PhotoModel {
    public String imageId;
    public int photoTypeId;
    public String comment;
}
