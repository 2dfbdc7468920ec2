/*
 * Gson model for the app-list response: the "AdActivity" array, each entry carrying app_id, name,
 * desc, link and image strings.
 */
package com.velrivel.army.photosuit.montage.adview;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayStoreResponse {
    @SerializedName("AdActivity")
    public ArrayList<PlayStore> playstorelist = new ArrayList<>();

    public class PlayStore {

        public String app_id;
        public String name;
        public String desc;
        public String link;
        public String image;

    }

}
