package com.net.test.entity;

/**
 * A lookup probe: the domain asked, the device's own address, its DNS servers, the addresses
 * found and the time the lookup took in milliseconds.
 */
public class NsLookUpResult {
    private String taskType;
    private String domain;
    private String localIp;
    private String dns;
    private String ip;
    private long consum;

    /**
     * taskType and consum are not part of the constructor. taskType stays null and consum 0 until
     * their setters are called.
     */
    public NsLookUpResult(String domain, String localIp, String dns, String ip) {
        this.domain = domain;
        this.localIp = localIp;
        this.dns = dns;
        this.ip = ip;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getDomain() {
        return domain;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getDns() {
        return dns;
    }

    public String getIp() {
        return ip;
    }

    public long getConsum() {
        return consum;
    }

    public void setConsum(long consum) {
        this.consum = consum;
    }
}
