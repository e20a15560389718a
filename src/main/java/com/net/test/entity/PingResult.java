package com.net.test.entity;

/** A ping probe: consum is the time in milliseconds, -1 when the domain was not reached. */
public class PingResult {
    private String taskType;
    private String domain;
    private int consum;

    /**
     * Every field is fixed here. With no setters, a result can't change once made.
     */
    public PingResult(String taskType, String domain, int consum) {
        this.taskType = taskType;
        this.domain = domain;
        this.consum = consum;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getDomain() {
        return domain;
    }

    public int getConsum() {
        return consum;
    }
}
