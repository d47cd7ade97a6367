/*
 * Holds the login account's fields, with public access plus getters and setters; clear() puts
 * every field back to the value a new instance starts with.
 */
package com.example.administrator.kfire.diantaolu.bean;

/**
 * The logged-in user. Utils saves it with Gson; an id of 0 means nobody is logged in.
 */
public class UserInfo {
    /**
     * An int field defaults to 0, so a freshly built instance already reads as nobody logged in.
     */
    public int id;
    /**
     * The strings start as "" and clear() restores that, so a new or cleared instance holds no
     * null strings.
     */
    public String user_name = "";
    public String user_pwd = "";
    public String img = "";
    public String machine_id = "";

    /**
     * 退出登录时清空用户信息
     */
    public void clear() {
        id = 0;
        user_name = "";
        user_pwd = "";
        img = "";
        machine_id = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_pwd() {
        return user_pwd;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMachine_id() {
        return machine_id;
    }

    public void setMachine_id(String machine_id) {
        this.machine_id = machine_id;
    }
}
