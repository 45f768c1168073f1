package app.model;

import java.io.Serializable;

/**
 * One row of the station list: a channel from the catalog or an ad entry from the config. It is
 * passed to FullScreenActivity as the "current_station" extra, so it must stay Serializable.
 */
public class Article implements Serializable {
    public String name;
    public String webLink;
    public String streamHq;
    public String streamUrl;
    public String id;
    public String logoUrl;
    public String description;
    public boolean isLink;
    /**
     * An enum is Serializable, so Article stays Serializable. Any new field type must be
     * Serializable too, or putExtra fails.
     */
    public Category category;
    public String metadata;

    public Article(String name, String webLink, String streamHq, String streamUrl, String id,
                   String logoUrl, String description, boolean isLink, Category category,
                   String metadata) {
        this.name = name;
        this.webLink = webLink;
        this.streamHq = streamHq;
        this.streamUrl = streamUrl;
        this.id = id;
        this.logoUrl = logoUrl;
        this.description = description;
        this.isLink = isLink;
        this.category = category;
        this.metadata = metadata;
    }

    /**
     * Used as the "current_station" value of crash reports.
     */
    @Override
    public String toString() {
        // Only id, name, category, streamUrl and webLink appear here. Other fields never reach
        // crash reports.
        return "Article{id=" + id + ", name=" + name + ", category=" + category
                + ", streamUrl=" + streamUrl + ", webLink=" + webLink + "}";
    }
}
