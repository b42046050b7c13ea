package com.telrania.creative3d.interfaces;

import org.json.JSONObject;

/** Receives a feed's parsed JSON answer on the main thread. */
public interface JsonListener {
    void onJsonResponse(JSONObject json);
}
