/*
 * Holds the figures of one web page probe. The setters fill the fields and the getters read them
 * back. The class computes and checks nothing, so any long, negative ones included, is kept as
 * given. startTime and endTime are kept as text and never parsed here.
 */
package com.net.test.entity;

/**
 * A web page probe, in milliseconds: the page open delay ends when the page itself is read, the
 * first screen delay when its stylesheets, scripts and images are fetched too.
 */
public class WebPageTestResult {
    /**
     * Kind of probe the result belongs to, stored exactly as the caller sets it.
     */
    private String taskType;
    private String url;
    private String startTime;
    private String endTime;
    /**
     * Delays of the request's successive steps. Each is a primitive long, so a delay never set
     * reads as 0, the same as a measured zero.
     */
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long firstPackageDelay;
    private long receiveResponseDelay;
    /**
     * The page open and first screen delays are set separately, and nothing here derives one from
     * the other.
     */
    private long pageOpenDelay;
    private long firstScreenDelay;

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getDnsDelay() {
        return dnsDelay;
    }

    public void setDnsDelay(long dnsDelay) {
        this.dnsDelay = dnsDelay;
    }

    public long getConnectDelay() {
        return connectDelay;
    }

    public void setConnectDelay(long connectDelay) {
        this.connectDelay = connectDelay;
    }

    public long getSendRequestDelay() {
        return sendRequestDelay;
    }

    public void setSendRequestDelay(long sendRequestDelay) {
        this.sendRequestDelay = sendRequestDelay;
    }

    public long getFirstPackageDelay() {
        return firstPackageDelay;
    }

    public void setFirstPackageDelay(long firstPackageDelay) {
        this.firstPackageDelay = firstPackageDelay;
    }

    public long getReceiveResponseDelay() {
        return receiveResponseDelay;
    }

    public void setReceiveResponseDelay(long receiveResponseDelay) {
        this.receiveResponseDelay = receiveResponseDelay;
    }

    public long getPageOpenDelay() {
        return pageOpenDelay;
    }

    public void setPageOpenDelay(long pageOpenDelay) {
        this.pageOpenDelay = pageOpenDelay;
    }

    public long getFirstScreenDelay() {
        return firstScreenDelay;
    }

    public void setFirstScreenDelay(long firstScreenDelay) {
        this.firstScreenDelay = firstScreenDelay;
    }
}
