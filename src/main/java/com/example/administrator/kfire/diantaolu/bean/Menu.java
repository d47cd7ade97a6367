/*
 * A plain data holder whose fields are public and also reachable through getters and setters. Only
 * menuId, name and mainImage carry DatabaseField, so only those three become ORMLite columns.
 */
package com.example.administrator.kfire.diantaolu.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A menu as listed: stored as an ORMLite row whose generated id column is menuId, and filled from
 * the server's menu lists.
 */
public class Menu implements Serializable {
    @DatabaseField(generatedId = true)
    public int menuId;
    @DatabaseField
    public String name;
    /**
     * This starts as an empty string, so a menu built without a picture holds "" rather than null
     * until setMainImage is called.
     */
    @DatabaseField
    public String mainImage = "";
    /**
     * userName and praiseCount have no DatabaseField, so ORMLite neither stores nor reloads them.
     * A menu read back from the table has null and 0 here.
     */
    public String userName;
    public int praiseCount;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
