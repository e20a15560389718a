package com.net.test.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One test task: its probes (detail), the countries it runs in, the least time between two runs
 * (interval, in seconds) and the order of its probes (mode 0 starts at a random one).
 */
public class Task {
    private int id;
    private int interval;
    private int mode;
    /**
     * Starts as an empty list, not null. The setter replaces the list itself and may set null.
     */
    private List<String> ISOCountryCode = new ArrayList<String>();
    /**
     * Stays null until setDetail is called.
     */
    private List<TaskData> detail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<String> getISOCountryCode() {
        return ISOCountryCode;
    }

    public void setISOCountryCode(List<String> ISOCountryCode) {
        this.ISOCountryCode = ISOCountryCode;
    }

    public List<TaskData> getDetail() {
        return detail;
    }

    public void setDetail(List<TaskData> detail) {
        this.detail = detail;
    }
}
