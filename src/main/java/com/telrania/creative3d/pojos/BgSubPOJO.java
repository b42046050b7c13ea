package com.telrania.creative3d.pojos;

/** One background (wallpaper) image URL from a category's feed. */
public class BgSubPOJO {
    private String image;

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }
}
