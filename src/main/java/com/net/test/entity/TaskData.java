package com.net.test.entity;

/**
 * One probe of a task: its type (icmpPing, tcpPing, combPing, trace, nslookup, download, web,
 * video), the domain pinged, traced or looked up, or the url fetched; time and rate are the
 * video probe's test time and rate.
 */
public class TaskData {
    private String type;
    /**
     * Written by setName but has no getter here.
     */
    private String name;
    private String domain;
    private String url;
    /**
     * time and rate concern only the video probe. For other types they read 0 unless set.
     */
    private long time;
    private long rate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRate() {
        return rate;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }
}
