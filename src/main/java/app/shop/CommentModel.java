/*
 * Holds one review as plain mutable state: each getter returns what its setter stored, with
 * setText filling what getBody returns and setAuthor filling what getUserName returns.
 */
package app.shop;

import java.util.List;

/**
 * A review of a content and the replies to it.
 */
public class CommentModel {
    private int id;
    private String body;
    private String userName;
    private String date;
    /**
     * Stored as given by setReplies, with no copy and no default, so it stays null until set.
     */
    private List replies;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setText(String text) {
        this.body = text;
    }

    public String getUserName() {
        return userName;
    }

    public void setAuthor(String author) {
        this.userName = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List getReplies() {
        return replies;
    }

    public void setReplies(List replies) {
        this.replies = replies;
    }
}
