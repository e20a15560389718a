/*
 * Carries one download probe's figures as plain fields filled by setters; nothing is computed or
 * checked here. Numbers start at 0 and strings at null, so an unset delay reads the same as a
 * measured zero. Start and end time, file size, total time and exception have setters but no
 * getters, so outside this class they show up only in toString.
 */
package com.net.test.entity;

/**
 * A download probe. Delays are in milliseconds, counted as NTHttpClient.downloadTestSpeed
 * measures them; totalTime is in seconds; sizes and speeds are as NTHttpClient.formatTrafficNum
 * gives them.
 */
public class SpeedTestResult {
    private String taskType;
    private String downloadUrl;
    private String startTime;
    private String endTime;
    /**
     * Each delay is stored as given; nothing ties it to the other delays or keeps it from going
     * negative.
     */
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long firstPackageDelay;
    private long receiveResponseDelay;
    /**
     * Held as a long while downloadSize is a double; the class never compares them, so
     * downloadSize may differ from it without notice.
     */
    private long fileSize;
    private double downloadSize;
    private double downloadSpeed;
    /**
     * High and low speeds are stored as set; nothing here keeps low at or below high, or the mean
     * between them.
     */
    private double downloadSpeedHight;
    private double downloadSpeedLow;
    private float totalTime;
    /**
     * Stays null when the probe sets no exception text; toString then prints exception=null.
     */
    private String exception;

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * startTime and endTime are kept as text exactly as passed; no format is parsed or checked.
     */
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

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public double getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(double downloadSize) {
        this.downloadSize = downloadSize;
    }

    public double getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(double downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public double getDownloadSpeedHight() {
        return downloadSpeedHight;
    }

    public void setDownloadSpeedHight(double downloadSpeedHight) {
        this.downloadSpeedHight = downloadSpeedHight;
    }

    public double getDownloadSpeedLow() {
        return downloadSpeedLow;
    }

    public void setDownloadSpeedLow(double downloadSpeedLow) {
        this.downloadSpeedLow = downloadSpeedLow;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Joins every field into one line, with nulls printed as null; a field added to the class
        // must be added here too or it won't appear in the dump.
        return "SpeedTestResult{url=" + downloadUrl
                + ", start=" + startTime
                + ", end=" + endTime
                + ", dnsDelay=" + dnsDelay
                + ", connectDelay=" + connectDelay
                + ", sendRequestDelay=" + sendRequestDelay
                + ", firstPackageDelay=" + firstPackageDelay
                + ", receiveResponseDelay=" + receiveResponseDelay
                + ", fileSize=" + fileSize
                + ", downloadSize=" + downloadSize
                + ", downloadSpeed=" + downloadSpeed
                + ", downloadSpeedHight=" + downloadSpeedHight
                + ", downloadSpeedLow=" + downloadSpeedLow
                + ", totalTime=" + totalTime
                + ", exception=" + exception + "}";
    }
}
