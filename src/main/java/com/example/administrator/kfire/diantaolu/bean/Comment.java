/*
 * Plain holder for one comment: a numeric id, the user's name, the comment text and a time kept as
 * a string, all in public fields with getters and setters.
 */
package com.example.administrator.kfire.diantaolu.bean;

public class Comment {
    public int id;
    /**
     * The string fields start empty, so the no-argument constructor leaves no nulls; the
     * four-argument constructor stores whatever it gets, null included.
     */
    public String use_name  = "";
    public String commentContent  = "";
    public String tm  = "";

    public Comment(int id, String use_name, String commentContent, String tm) {
        this.id = id;
        this.use_name = use_name;
        this.commentContent = commentContent;
        this.tm = tm;
    }

    public Comment() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUse_name() {
        return use_name;
    }

    public void setUse_name(String use_name) {
        this.use_name = use_name;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }
}
