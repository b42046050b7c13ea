package com.telrania.creative3d.pojos;

/** A background category from the feed: its name and ref code. */
public class BgMainPOJO {
    private String name;
    private String refcode;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getRefcode() { return refcode; }

    public void setRefcode(String refcode) { this.refcode = refcode; }
}
