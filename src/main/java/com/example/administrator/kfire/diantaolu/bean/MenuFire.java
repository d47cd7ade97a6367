/*
 * One heat setting within a recipe. OrmLite stores it as a row, with each annotated field as a
 * column; DbManager saves lists of these and looks them up by menuId.
 */
package com.example.administrator.kfire.diantaolu.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class MenuFire implements Serializable {
    @DatabaseField
    public Integer menuId;
    @DatabaseField
    public int step;
    @DatabaseField
    public int fireStrong;
    @DatabaseField
    public int time;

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

    public int getFireStrong() {
        return fireStrong;
    }

    public void setFireStrong(int fireStrong) {
        this.fireStrong = fireStrong;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
