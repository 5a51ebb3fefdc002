/*
 * Plain holder of one message's title, time and body text, with getters and setters; the time is
 * kept as a String, so no date parsing or formatting happens here.
 */
package com.lanmerex.wosbblibrary.app.beans;

/**
 * A system message.
 */
public class SystemMessage {
    private String title;
    private String time;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
