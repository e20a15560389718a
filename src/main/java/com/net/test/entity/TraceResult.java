package com.net.test.entity;

/** A trace probe: the route to the domain, one hop a line. */
public class TraceResult {
    private String taskType;
    private String domain;
    /**
     * Every field is set only by the constructor. There are no setters.
     */
    private String traceRoute;

    public TraceResult(String taskType, String domain, String traceRoute) {
        this.taskType = taskType;
        this.domain = domain;
        this.traceRoute = traceRoute;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getDomain() {
        return domain;
    }

    public String getTraceRoute() {
        return traceRoute;
    }
}
