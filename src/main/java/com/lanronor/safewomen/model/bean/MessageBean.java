/*
 * One message as getMessage returns it, nested inside a list of lists. Both time fields arrive
 * already formatted as text, so showing them needs no parsing.
 */
package com.lanronor.safewomen.model.bean;

/**
 * One message; format_time is its day, new_format_time its time.
 */
public class MessageBean {
    private String format_time;
    private String new_format_time;
    private String content;
    private String target_content;

    public String getFormat_time() {
        return format_time;
    }

    public String getNew_format_time() {
        return new_format_time;
    }

    public String getContent() {
        return content;
    }

    public String getTarget_content() {
        return target_content;
    }
}
