/*
 * Holds one message's date and text strings, filled by MessageActivity from the response and shown
 * by MessageAdapter.
 */
package com.qualerex.paas.Activity.Message.list;

public class MessageItem {

    private String date;
    private String text;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
