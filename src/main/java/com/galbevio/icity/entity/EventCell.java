/*
 * Serializable data for one campaign card, filled through setters and read by getters when the row
 * is drawn. getCompareScore hands out the same score field, so the card is ranked through
 * Scoreable by the value set with setScore.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.model.Scoreable;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign card shown as a row of the line list. expandable "false" makes the cell a link to
 * outlet. score places the row among the line rows, which score 0: above them when positive,
 * after them otherwise.
 */
public class EventCell implements Scoreable, Serializable {

    String title;
    String subtitle;
    String background_image;
    String theme_colour;
    String tint_colour;
    /**
     * Kept as text, so the non-expanding case is found by comparing with "false" rather than by
     * reading a boolean.
     */
    String expandable;
    String outlet;
    /**
     * Buttons of the card as a list; null when none were set.
     */
    List<EventButton> buttons;
    /**
     * Defaults to 0 when unset, which puts the card after the line rows.
     */
    int score;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getBackground_image() {
        return background_image;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    public String getTheme_colour() {
        return theme_colour;
    }

    public void setTheme_colour(String theme_colour) {
        this.theme_colour = theme_colour;
    }

    public String getTint_colour() {
        return tint_colour;
    }

    public void setTint_colour(String tint_colour) {
        this.tint_colour = tint_colour;
    }

    public String getExpandable() {
        return expandable;
    }

    public void setExpandable(String expandable) {
        this.expandable = expandable;
    }

    public String getOutlet() {
        return outlet;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    public List<EventButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<EventButton> buttons) {
        this.buttons = buttons;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns score itself, so setScore is the only way to change where the card sorts.
     */
    @Override
    public int getCompareScore() {
        return score;
    }
}
