/*
 * Holds one feed item's fields as strings, filled through three chained constructors and read
 * through getters. It is Serializable so HadithAdapter can pass the whole object to
 * ApproveActivity as an Intent extra. postedContentActivity builds each item from a JSON object
 * and then sets its comment.
 */
package app.daltaza.com.hotdcontentmanager;

import java.io.Serializable;

/**
 * One item of the feed as the server lists it.
 */
public class Hadith implements Serializable {

    private String title;
    private String date;
    private String url;
    private String id;
    private String userID;
    private String approved;
    private String scheduled_at;
    private String comment;
    private String approved_by;
    private int position;
    private int views, shares, downloads;

    public Hadith(String title, String date, String url, String id, String userID, String approved) {
        this.title = title;
        this.date = date;
        this.url = url;
        this.id = id;
        this.userID = userID;
        this.approved = approved;
    }

    /**
     * Delegates to the six-argument constructor, so scheduled_at is the only field added here;
     * comment and approved_by stay null and the int counters stay 0.
     */
    public Hadith(String title, String date, String url, String id, String userID, String approved, String scheduled_at) {
        this(title, date, url, id, userID, approved);
        this.scheduled_at = scheduled_at;
    }

    /**
     * Chains through both narrower constructors before setting comment, so all eight given fields
     * are filled in one call.
     */
    public Hadith(String title, String date, String url, String id, String userID, String approved, String scheduled_at, String comment) {
        this(title, date, url, id, userID, approved, scheduled_at);
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getUserID() {
        return userID;
    }

    public String getApproved() {
        return approved;
    }

    public String getScheduled_at() {
        return scheduled_at;
    }

    public String getComment() {
        return comment;
    }

    /**
     * The only way to set comment after construction; postedContentActivity uses it because it
     * builds items with the six-argument constructor.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getApproved_by() {
        return approved_by;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getViews() {
        return views;
    }

    public int getShares() {
        return shares;
    }

    public int getDownloads() {
        return downloads;
    }
}
