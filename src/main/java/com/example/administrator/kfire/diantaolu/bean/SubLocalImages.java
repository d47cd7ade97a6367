/*
 * One image folder: its path and the paths of the images under it, used as an entry in
 * LocalImages' folder list. The path starts as an empty string and the list starts empty rather
 * than null.
 */
package com.example.administrator.kfire.diantaolu.bean;

import java.util.ArrayList;

public class SubLocalImages {
    public String mFolderUrl = "";
    public ArrayList<String> mImagesUrl = new ArrayList<>();

    public String getmFolderUrl() {
        return mFolderUrl;
    }

    public void setmFolderUrl(String mFolderUrl) {
        this.mFolderUrl = mFolderUrl;
    }

    public ArrayList<String> getmImagesUrl() {
        return mImagesUrl;
    }

    public void setmImagesUrl(ArrayList<String> mImagesUrl) {
        this.mImagesUrl = mImagesUrl;
    }
}
