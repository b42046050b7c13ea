package com.telrania.creative3d.pojos;

/** One sticker or overlay image URL from a category's feed. */
public class StickerSubPOJO {
    private String image;

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }
}
