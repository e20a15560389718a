/*
 * Holds one tested network line: a key and display label, region, type, count, speeds measured
 * before and after enabling, rank, details and IP, all set through plain setters. Records order by
 * their after speed, fastest first, so sorting a list of them ranks the lines, and describe()
 * turns a record into two lines of text.
 */
package fm.fanfan.podcast.module.nettest;

import android.support.annotation.NonNull;

public class SpeedRecord implements Comparable {
    private String key;
    // 用于显示的线路名称
    private String label;
    private String region;
    private int type;
    private int count;
    private double speed;
    // 单位：KB/s
    private double speedBefore;
    private double speedAfter;
    private int rank;
    private String details;
    private String ip;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareAfterSpeed((SpeedRecord) o);
    }
    public SpeedRecord(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String describe() {
        // The label comes first, then CRLF and an indented line with both speeds in KB/s as Java
        // prints doubles, e.g. 120.5 and 300.0 appear as written.
        return  label + "\r\n     开启前" + speedBefore + "KB/s  开启后" + speedAfter + "KB/s";

    }
    public void setKey(String key) {
        this.key = key;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
    public String getKey() {
        return key;
    }

    public String getIp() {
        return ip;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getSpeedBefore() {
        return speedBefore;
    }
    public void setSpeedBefore(double speedBefore) {
        this.speedBefore = speedBefore;
    }

    public double getSpeedAfter() {
        return speedAfter;
    }
    public void setSpeedAfter(double speedAfter) {
        this.speedAfter= speedAfter;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int compareAfterSpeed(@NonNull SpeedRecord rhs) {
        // The difference is compared rather than cast to int, so a small gap still orders: 300.4
        // against 300.0 gives 0.4, which yields -1.
        double cmp = speedAfter - rhs.getSpeedAfter();
        // The sign is reversed: the faster record returns -1, so an ascending sort puts it first.
        return (cmp > 0) ? -1 : ((cmp == 0) ? 0 : 1);
    }
}
