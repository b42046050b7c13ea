package com.telrania.creative3d.pojos;

/** A sticker or overlay category from the feed: its image URL, name and ref code. */
public class StickerPOJO {
    private String image;
    private String name;
    private String refcode;

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getRefcode() { return refcode; }

    public void setRefcode(String refcode) { this.refcode = refcode; }
}
