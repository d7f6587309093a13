package app.daltaza.com.hotdcontentmanager;

/**
 * A tag that items can carry; url is its image, where it has one.
 */
public class Tag {

    private int id;
    private String text;
    private String url;

    /**
     * url starts null and is set only through setUrl. NewTagAdapter hides the image while it is
     * null.
     */
    public Tag(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
