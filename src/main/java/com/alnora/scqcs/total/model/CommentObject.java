/*
 * Immutable serializable record of one comment, built by DecodeJSONObject.decodeCommentObject; the
 * constructor turns two markers in the text into real line-break characters and stores everything
 * else as passed.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

public class CommentObject implements Serializable {

    private int comment_id;

    private int user_id;

    private String comment_desc;

    private long time;

    private String image;

    private String user_phone;

    private String user_name;

    public CommentObject(int comment_id, int user_id, String comment_desc,
                         long time, String image, String user_phone, String user_name) {
        super();
        this.comment_id = comment_id;
        this.user_id = user_id;
        // Requires a non-null comment_desc, or replace throws NullPointerException; "#*" becomes a
        // carriage return and "#7" a newline, so "a#*#7b" is stored as "a\r\nb".
        this.comment_desc = comment_desc.replace("#*", "\r").replace("#7", "\n");
        this.time = time;
        this.image = image;
        this.user_phone = user_phone;
        this.user_name = user_name;
    }

    public int getComment_id() {
        return comment_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getComment_desc() {
        return comment_desc;
    }

    public long getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

}
