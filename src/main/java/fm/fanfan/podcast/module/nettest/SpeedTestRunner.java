/*
 * Runs a batch of network probe tasks through TestSDK and reports each task's result as an
 * analytics event. runTasks wraps executeTasks so that any exception is logged instead of thrown.
 * executeTasks hands the tasks to TestSDK.task with a callback whose result methods each build a
 * map from createReportMap, add the fields of their result type, log it and track it as a
 * "NetworkProbeTask" event through SensorTracker. The instance part keeps a TestCallback listener
 * and running and stop flags, and stop() relies on the running flag to choose between requesting a
 * stop and reporting that nothing is running.
 */
package fm.fanfan.podcast.module.nettest;

import android.content.Context;
import android.support.annotation.NonNull;

import com.net.test.TaskExecCallback;
import com.net.test.TestSDK;
import com.net.test.entity.NsLookUpResult;
import com.net.test.entity.PingResult;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.Task;
import com.net.test.entity.TaskExecResult;
import com.net.test.entity.TraceResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import fm.fanfan.podcast.common.util.Logger;
import fm.fanfan.podcast.common.util.SensorTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedTestRunner {
    /**
     * Listener for a test run: record lists come through onResults and onFinished, text through
     * onMessage, and stop notices through onStopped, which stop() calls when nothing is running.
     */
    interface TestCallback {
        void onResults(List<SpeedRecord> list);

        void onMessage(String msg);

        void onFinished(List<SpeedRecord> list);

        void onStopped(String msg);
    }

    private Context context;
    private String TAG = "AutoNetTest";
    private TestCallback listener;
    private int taskId = -1;
    private Map<String, SpeedRecord> resultsByKey = new HashMap<String, SpeedRecord>();
    private List<SpeedRecord> resultList = new ArrayList<SpeedRecord>();
    /**
     * Set by stop() while a run is active; stop() itself halts nothing.
     */
    private boolean stopRequested = false;
    private boolean running = false;

    public SpeedTestRunner(Context context) {
        this.context = context;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * When idle, the listener, if one is set, hears "already stopped" at once; with no listener
     * the call has no effect.
     */
    public void stop() {
        if (running) {
            stopRequested = true;
        } else {
            if (listener != null) {
                listener.onStopped("已经停止");
            }
        }
    }

    /**
     * Returns the SDK's result object directly; unlike the task callbacks below, no event is
     * tracked for it.
     */
    private SpeedTestResult testDownloadSpeed(String url) {
        return TestSDK.downloadTestSpeed(url, 5000);
    }

    /**
     * Catches every Exception from executeTasks, printing the stack trace and logging it under
     * "testTask", so a failing SDK call or task never reaches the caller.
     */
    public static void runTasks(Context context, List<Task> tasks) {
        try {
            executeTasks(context, tasks);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("testTask", e.toString());
        }
    }

    public static void executeTasks(Context context, List<Task> tasks) {
        Logger.logError("probTest-->", "====0======1=======");
        // A null or empty list only logs a message; the SDK is not called.
        if (tasks != null && tasks.size() > 0) {
            // Adds "cn" to the country-code list of the first task only; the other tasks' lists
            // are not touched.
            tasks.get(0).getISOCountryCode().add("cn");
            // Sized to the list, so toArray fills this array and returns it instead of allocating
            // another.
            Task[] tasksArray = new Task[tasks.size()];
            Logger.logError("probTest-->", "====0======6=======");
            Logger.logError("probTest-->", "测试任务：" + tasksArray.length);

            // Each result reaches the matching callback method below with the task's id, and each
            // one is tracked as its own event.
            TestSDK.task(context, tasks.toArray(tasksArray),
                    new TaskExecCallback() {

                        // Device info is received but neither logged nor tracked.
                        @Override
                        public void deviceInfoBack(int id, String taskType,
                                                   Map<String, Object> infoList) {
                        }

                        @Override
                        public void pingBack(int id, PingResult pingResult) {
                            // Ping: adds the domain and consum to the base map.
                            Map<String, Object> params = createReportMap(id, pingResult.getTaskType(), context);
                            params.put("domain", pingResult.getDomain());
                            params.put("consum", pingResult.getConsum());
                            Logger.logError("probTest-->", "taskId=" + id+ "  " + params.toString());
                            SensorTracker.getInstance().track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void nsLookUpBack(int id, NsLookUpResult nsLookUpResult) {
                            // Name lookup: adds the queried domain, the local IP, the DNS server,
                            // the resolved IP and consum.
                            Map<String, Object> params = createReportMap(id, nsLookUpResult.getTaskType(), context);
                            params.put("domain", nsLookUpResult.getDomain());
                            params.put("local_ip", nsLookUpResult.getLocalIp());
                            params.put("dns", nsLookUpResult.getDns());
                            params.put("ip", nsLookUpResult.getIp());
                            params.put("consum", nsLookUpResult.getConsum());
                            Logger.logError("probTest-->", "taskId=" + id+ "  " + params.toString());
                            SensorTracker.getInstance().track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void traceBack(int id, TraceResult traceResult) {
                            // Trace route: adds the domain and the trace route.
                            Map<String, Object> params = createReportMap(id, traceResult.getTaskType(), context);
                            params.put("domain", traceResult.getDomain());
                            params.put("trace_route", traceResult.getTraceRoute());
                            Logger.logError("probTest-->", "taskId=" + id+ "  " + params.toString());
                            SensorTracker.getInstance().track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void downloadBack(int id,
                                                 SpeedTestResult speedTestResult) {
                            // Download: the five delay stages, speed, size and URL, plus high and
                            // low speeds. The key strings, including download_speed_hight, are the
                            // event's field names, so renaming one changes what is reported.
                            Map<String, Object> params = createReportMap(id, speedTestResult.getTaskType(), context);

                            params.put("dns_delay", speedTestResult.getDnsDelay());
                            params.put("connect_delay", speedTestResult.getConnectDelay());
                            params.put("send_request_delay", speedTestResult.getSendRequestDelay());
                            params.put("receive_response_delay", speedTestResult.getReceiveResponseDelay());
                            params.put("first_package_delay", speedTestResult.getFirstPackageDelay());
                            params.put("download_speed", speedTestResult.getDownloadSpeed());
                            params.put("download_size", speedTestResult.getDownloadSize());
                            params.put("download_url", speedTestResult.getDownloadUrl());

                            params.put("download_speed_hight", speedTestResult.getDownloadSpeedHight());
                            params.put("download_speed_low", speedTestResult.getDownloadSpeedLow());
                            Logger.logError("probTest-->", "taskId=" + id+ "  " + params.toString());
                            SensorTracker.getInstance().track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void webTestBack(int id,
                                                WebPageTestResult webPageTestResult) {
                            // Web page: the same five delay stages as download but no speed
                            // fields, plus the URL and the page-open and first-screen delays.
                            Map<String, Object> params = createReportMap(id, webPageTestResult.getTaskType(), context);
                            params.put("dns_delay", webPageTestResult.getDnsDelay());
                            params.put("connect_delay", webPageTestResult.getConnectDelay());
                            params.put("first_package_delay", webPageTestResult.getFirstPackageDelay());
                            params.put("receive_response_delay", webPageTestResult.getReceiveResponseDelay());
                            params.put("send_request_delay", webPageTestResult.getSendRequestDelay());
                            params.put("url", webPageTestResult.getUrl());
                            params.put("page_open_delay", webPageTestResult.getPageOpenDelay());
                            params.put("first_screen_delay", webPageTestResult.getFirstScreenDelay());
                            Logger.logError("probTest-->", "taskId=" + id + "  " + params.toString());
                            SensorTracker.getInstance().track(context, "NetworkProbeTask", params);
                        }

                        @Override
                        public void videoTestBack(int id,
                                                  VideoTestResult videoTestResult) {
                            // Video: the video size goes under "download_size", the key that
                            // download results use, so both kinds share that field.
                            Map<String, Object> params = createReportMap(id, videoTestResult.getTaskType(), context);
                            params.put("url", videoTestResult.getUrl());
                            params.put("dns_delay", videoTestResult.getDnsDelay());
                            params.put("connect_delay", videoTestResult.getConnectDelay());
                            params.put("download_size", videoTestResult.getVideoSize());
                            params.put("first_package_delay", videoTestResult.getFirstPackageDelay());
                            params.put("receive_response_delay", videoTestResult.getReceiveResponseDelay());
                            params.put("send_request_delay", videoTestResult.getSendRequestDelay());
                            params.put("download_speed_hight", videoTestResult.getDownloadSpeedHight());
                            params.put("download_speed_low", videoTestResult.getDownloadSpeedLow());
                            params.put("download_speed", videoTestResult.getDownloadSpeed());
                            Logger.logError("probTest-->", "taskId=" + id + "  " + params.toString());
                            SensorTracker.getInstance().track(context, "NetworkProbeTask", params);
                        }

                        // The summary list is ignored; tracking happens only in the per-type
                        // callbacks above.
                        @Override
                        public void testEndingBack(
                                List<TaskExecResult> results) {
                        }
                    });
        } else {
            Logger.logError("probTest-->", "测试任务列表为空");
        }
    }

    /**
     * Every call returns a new map, so callbacks never share parameters. With capacity 16 and load
     * factor 0.75 the threshold is 12, and the largest maps built here, download and video at 2 +
     * 10 = 12 entries, stay within it without resizing.
     */
    @NonNull
    private static Map<String, Object> createReportMap(int id, String taskType, Context context) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("task_id", id);
        params.put("task_type", taskType);
        return params;
    }
}
