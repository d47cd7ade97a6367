package com.example.administrator.kfire.diantaolu.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One picture of a menu, stored as an ORMLite row found by its menuId.
 */
public class MenuImage implements Serializable {
    @DatabaseField
    public Integer menuId;
    @DatabaseField
    public String imageUrl;

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
