/*
 * Plain data holder for one event: twelve string fields and two coordinates, each read and
 * replaced through its getter and setter with no checks. The accessor names keep the fields' mix
 * of snake_case and camelCase, so a mapper that binds by property name would look up those exact
 * keys, and renaming an accessor changes the key it reads.
 */
package com.obvono.android.dataobject.feed;

import java.io.Serializable;

/**
 * An outside kids' event attached to a post. Serializable because PostDO holds it.
 */
public class KidEventDO implements Serializable {
    private String event_id;
    private String title;
    private String cats;
    private String start_date;
    private String end_date;
    /**
     * The readable dates sit beside start_date and end_date, and nothing here keeps the two forms
     * in step: setting one leaves the other as it was.
     */
    private String start_date_human_readable;
    private String end_date_human_readable;
    /**
     * daysToGo is held as text, not a number, so any arithmetic on it needs parsing first.
     */
    private String daysToGo;
    private String image_url;
    private String venue_address;
    private String venue_city;
    private String postId;
    /**
     * The coordinates are primitive doubles, so an event whose location was never set reads as
     * 0.0, 0.0 rather than null.
     */
    private double venue_lat;
    private double venue_lng;

    /**
     * Leaves every string null and both coordinates at 0.0.
     */
    public KidEventDO() {
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCats() {
        return cats;
    }

    public void setCats(String cats) {
        this.cats = cats;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_date_human_readable() {
        return start_date_human_readable;
    }

    public void setStart_date_human_readable(String start_date_human_readable) {
        this.start_date_human_readable = start_date_human_readable;
    }

    public String getEnd_date_human_readable() {
        return end_date_human_readable;
    }

    public void setEnd_date_human_readable(String end_date_human_readable) {
        this.end_date_human_readable = end_date_human_readable;
    }

    public String getDaysToGo() {
        return daysToGo;
    }

    public void setDaysToGo(String daysToGo) {
        this.daysToGo = daysToGo;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVenue_address() {
        return venue_address;
    }

    public void setVenue_address(String venue_address) {
        this.venue_address = venue_address;
    }

    public String getVenue_city() {
        return venue_city;
    }

    public void setVenue_city(String venue_city) {
        this.venue_city = venue_city;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public double getVenue_lat() {
        return venue_lat;
    }

    public void setVenue_lat(double venue_lat) {
        this.venue_lat = venue_lat;
    }

    public double getVenue_lng() {
        return venue_lng;
    }

    public void setVenue_lng(double venue_lng) {
        this.venue_lng = venue_lng;
    }
}
