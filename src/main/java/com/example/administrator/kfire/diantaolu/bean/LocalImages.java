/*
 * Holds scanned image paths in two forms: one flat list of every path, and a list of
 * SubLocalImages that each pair a folder with the paths inside it.
 */
package com.example.administrator.kfire.diantaolu.bean;

import java.util.ArrayList;

public class LocalImages {
    /**
     * 所有图片的路径集合
     */
    public ArrayList<String> mAllImagesUrl = new ArrayList<>();
    /**
     * 图片文件夹路径及其下所有图片路径的集合
     */
    public ArrayList<SubLocalImages> mFolderList = new ArrayList<>();

    /**
     * The getters return the live list, so a caller that adds to it changes this object.
     */
    public ArrayList<String> getmAllImagesUrl() {
        return mAllImagesUrl;
    }

    public void setmAllImagesUrl(ArrayList<String> mAllImagesUrl) {
        this.mAllImagesUrl = mAllImagesUrl;
    }

    public ArrayList<SubLocalImages> getmFolderList() {
        return mFolderList;
    }

    public void setmFolderList(ArrayList<SubLocalImages> mFolderList) {
        this.mFolderList = mFolderList;
    }
}
