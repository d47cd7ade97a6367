/*
 * Serializable bundle for one recipe: its id, name and main image, plus its heat, step and image
 * lists. initMenuId copies the recipe id onto every child already in the lists. DbManager later
 * uses that column to find and delete the children by menuId.
 */
package com.example.administrator.kfire.diantaolu.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuDetail implements Serializable {
    public Integer menuId;
    public String name;
    public String mainImage;
    public ArrayList<MenuFire> menuFireList = new ArrayList<>();
    public ArrayList<MenuStep> menuStepList = new ArrayList<>();
    public ArrayList<MenuImage> menuImageList = new ArrayList<>();

    /**
     * Only items present at call time are stamped, so call this after the lists are filled; items
     * added later keep their own menuId. Example: initMenuId(4) on two heat entries sets both of
     * their menuId fields to 4.
     */
    public void initMenuId(int menuId) {
        this.menuId = menuId;
        for(int i=0; i<menuFireList.size(); i++){
            menuFireList.get(i).menuId = menuId;
        }
        for(int i=0; i<menuStepList.size(); i++){
            menuStepList.get(i).menuId = menuId;
        }
        for(int i=0; i<menuImageList.size(); i++){
            menuImageList.get(i).menuId = menuId;
        }
    }

    public Integer getMenuId() {
        return menuId;
    }

    /**
     * Unlike initMenuId, this leaves the child lists untouched.
     */
    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<MenuFire> getMenuFireList() {
        return menuFireList;
    }

    public void setMenuFireList(ArrayList<MenuFire> menuFireList) {
        this.menuFireList = menuFireList;
    }

    public ArrayList<MenuStep> getMenuStepList() {
        return menuStepList;
    }

    public void setMenuStepList(ArrayList<MenuStep> menuStepList) {
        this.menuStepList = menuStepList;
    }

    public ArrayList<MenuImage> getMenuImageList() {
        return menuImageList;
    }

    public void setMenuImageList(ArrayList<MenuImage> menuImageList) {
        this.menuImageList = menuImageList;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }
}
