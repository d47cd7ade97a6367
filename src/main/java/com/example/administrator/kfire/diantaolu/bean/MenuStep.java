package com.example.administrator.kfire.diantaolu.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One cooking step of a menu, stored as an ORMLite row found by its menuId.
 */
public class MenuStep implements Serializable {
    @DatabaseField
    public Integer menuId;
    @DatabaseField
    public int step;
    @DatabaseField
    public String content;

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
