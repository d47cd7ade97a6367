package com.example.administrator.kfire.diantaolu.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A preset (预设): when to start the stove, in which mode and for how long. Stored as an ORMLite
 * row; the id is also the request code of the preset's alarm.
 */
public class Alarm implements Serializable {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public int id;
    @DatabaseField
    public String hour;
    @DatabaseField
    public String minute;
    @DatabaseField
    public String mode;
    @DatabaseField
    public String durationHour;
    @DatabaseField
    public String durationMinute;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDurationHour() {
        return durationHour;
    }

    public void setDurationHour(String durationHour) {
        this.durationHour = durationHour;
    }

    public String getDurationMinute() {
        return durationMinute;
    }

    public void setDurationMinute(String durationMinute) {
        this.durationMinute = durationMinute;
    }
}
