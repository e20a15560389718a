package com.net.test;

import com.net.test.entity.NsLookUpResult;
import com.net.test.entity.PingResult;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.TaskExecResult;
import com.net.test.entity.TraceResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import java.util.List;
import java.util.Map;

/**
 * Receives the results of TestSDK.task: one call per finished probe, with the id of its task,
 * then testEndingBack with the results of the whole batch.
 */
public interface TaskExecCallback {

    /**
     * infoList maps each reported name to its value. id is the task's id, as in every other call.
     */
    void deviceInfoBack(int id, String taskType, Map<String, Object> infoList);

    /**
     * consum is -1 when the domain was not reached, so check it before using it as a time.
     */
    void pingBack(int id, PingResult pingResult);

    void nsLookUpBack(int id, NsLookUpResult nsLookUpResult);

    void traceBack(int id, TraceResult traceResult);

    void downloadBack(int id, SpeedTestResult speedTestResult);

    void webTestBack(int id, WebPageTestResult webPageTestResult);

    void videoTestBack(int id, VideoTestResult videoTestResult);

    void testEndingBack(List<TaskExecResult> results);
}
