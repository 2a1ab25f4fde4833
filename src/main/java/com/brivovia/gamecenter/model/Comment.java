package com.brivovia.gamecenter.model;

/**
 * A user comment on a game: author name, text and the time as display text.
 */
public class Comment {

    private String name;
    private String message;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
