/*
 * Carries one video probe's figures as plain fields filled by setters; nothing is computed or
 * checked here. Numbers start at 0 and strings at null until set. Start and end time, loading
 * delay, download size, the two peaks, the mean and the stall count and time have setters but no
 * getters, so once set they can't be read back through this class, which has no toString either.
 */
package com.net.test.entity;

/**
 * A video probe. Delays are in milliseconds, the loading delay ends when the start-up buffer is
 * read; sizes and speeds are as NTHttpClient.formatTrafficNum gives them, videoSize as
 * formatFileSize writes it; the stall count and stall time are kept as text.
 */
public class VideoTestResult {
    private String taskType;
    private String url;
    private String startTime;
    private String endTime;
    /**
     * Each delay is stored as passed; nothing links it to the others or keeps it from going
     * negative.
     */
    private long dnsDelay;
    private long connectDelay;
    private long sendRequestDelay;
    private long firstPackageDelay;
    private long receiveResponseDelay;
    private long loadingDelay;
    /**
     * Kept as a String while downloadSize is a double, so the two can't be compared without
     * parsing; an unset size reads null, not 0.
     */
    private String videoSize;
    private double downloadSize;
    private double downloadSpeed;
    private double downloadSpeedHight;
    private double downloadSpeedLow;
    /**
     * The peaks and mean are stored as given; nothing here keeps the low peak at or below the high
     * peak, or the mean between them.
     */
    private double speedHightPeak;
    private double speedlowPeak;
    private double speedMean;
    /**
     * Both stall figures are strings, so an unset count is null rather than 0 and a caller must
     * parse them to do arithmetic.
     */
    private String catonNumber;
    private String catonTime;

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

    public void setLoadingDelay(long loadingDelay) {
        this.loadingDelay = loadingDelay;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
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

    public void setSpeedHightPeak(double speedHightPeak) {
        this.speedHightPeak = speedHightPeak;
    }

    public void setSpeedlowPeak(double speedlowPeak) {
        this.speedlowPeak = speedlowPeak;
    }

    public void setSpeedMean(double speedMean) {
        this.speedMean = speedMean;
    }

    public void setCatonNumber(String catonNumber) {
        this.catonNumber = catonNumber;
    }

    public void setCatonTime(String catonTime) {
        this.catonTime = catonTime;
    }
}
