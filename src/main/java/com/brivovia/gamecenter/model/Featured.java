package com.brivovia.gamecenter.model;

import org.json.JSONObject;

/**
 * A featured column (album) in the Featured tab: its id (the colmid), name, image and description.
 */
public class Featured {

    private int id;
    private String name;
    private String imageUrl;
    private String description;

    /** Reads {"id":int, "name", "imageUrl", "description"}; null for null input. */
    public static Featured parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Featured featured = new Featured();
        featured.id = json.optInt("id");
        featured.name = json.optString("name");
        featured.imageUrl = json.optString("imageUrl");
        featured.description = json.optString("description");
        return featured;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }
}
