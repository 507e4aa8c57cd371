/*
 * Serializable description of one event: a title and a subtitle, start and end text, an image and
 * a list of content paragraphs, each filled through setters. Title and subtitle share the
 * EventTitle type, and each paragraph carries its own bold flag, alignment and optional link.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An event of the event centre, with styled title and content paragraphs.
 */
public class EventDetail implements Serializable {

    /**
     * Both nested types are Serializable, which Java serialization of this class needs because its
     * fields hold them.
     */
    EventTitle title;
    EventTitle subTitle;
    /**
     * Times are kept as the text received; nothing here parses them.
     */
    String start_time;
    String end_time;
    String image;
    /**
     * Paragraphs as a list; null until set.
     */
    List<EventContent> content;

    public EventTitle getTitle() {
        return title;
    }

    public void setTitle(EventTitle title) {
        this.title = title;
    }

    public EventTitle getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(EventTitle subTitle) {
        this.subTitle = subTitle;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<EventContent> getContent() {
        return content;
    }

    public void setContent(List<EventContent> content) {
        this.content = content;
    }

    /**
     * bold is "true" for bold text.
     */
    public static class EventTitle implements Serializable {
        /**
         * A String, not a boolean; any other text, or null, means plain.
         */
        String bold;
        String text;

        public String getBold() {
            return bold;
        }

        public void setBold(String bold) {
            this.bold = bold;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * form is "centre", "left" or "right"; url, when set, makes the paragraph a link.
     */
    public static class EventContent implements Serializable {
        /**
         * Same text-valued bold flag as EventTitle.
         */
        String bold;
        String text;
        /**
         * Held as text, so alignment is matched against the three words.
         */
        String form;
        /**
         * Null leaves the paragraph as plain text.
         */
        String url;

        public String getBold() {
            return bold;
        }

        public void setBold(String bold) {
            this.bold = bold;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getForm() {
            return form;
        }

        public void setForm(String form) {
            this.form = form;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
