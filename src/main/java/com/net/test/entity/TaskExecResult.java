/*
 * Collects one task's probe results in six lists, one per kind, each created empty with the object
 * so add calls never meet null. No method hands out a whole list: the getLastAdd methods return
 * only the newest entry of a kind, or null when none was added.
 */
package com.net.test.entity;

import java.util.ArrayList;
import java.util.List;

/** The results of one task's probes, kept per kind in the order they were added. */
public class TaskExecResult {
    /**
     * Stays 0 until setTaskId is called.
     */
    private int taskId;
    private List<PingResult> pingResults = new ArrayList<PingResult>();
    private List<TraceResult> traceResults = new ArrayList<TraceResult>();
    private List<NsLookUpResult> nsLookUpResults = new ArrayList<NsLookUpResult>();
    private List<SpeedTestResult> downloadResults = new ArrayList<SpeedTestResult>();
    private List<WebPageTestResult> webTestResults = new ArrayList<WebPageTestResult>();
    private List<VideoTestResult> videoTestResults = new ArrayList<VideoTestResult>();

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The add methods accept null as well, and a later getLastAdd then returns that null just as
     * it would for an empty list.
     */
    public void addPingResult(PingResult result) {
        pingResults.add(result);
    }

    public void addTraceresult(TraceResult result) {
        traceResults.add(result);
    }

    public void addNsLookUpResult(NsLookUpResult result) {
        nsLookUpResults.add(result);
    }

    public void addDownloadResult(SpeedTestResult result) {
        downloadResults.add(result);
    }

    public void addWebTestResult(WebPageTestResult result) {
        webTestResults.add(result);
    }

    public void addVideoTestResult(VideoTestResult result) {
        videoTestResults.add(result);
    }

    public PingResult getLastAddPingResult() {
        return last(pingResults);
    }

    public TraceResult getLastAddTraceResult() {
        return last(traceResults);
    }

    public NsLookUpResult getLastAddNsLookUpResult() {
        return last(nsLookUpResults);
    }

    public SpeedTestResult getLastAddDownloadResutl() {
        return last(downloadResults);
    }

    public WebPageTestResult getLastAddWebTestResult() {
        return last(webTestResults);
    }

    public VideoTestResult getLastAddVideoResult() {
        return last(videoTestResults);
    }

    /**
     * Tests isEmpty first because get(size - 1) on an empty list would ask for index -1 and throw;
     * with three results it returns index 2.
     */
    private static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
