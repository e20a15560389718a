/*
 * Offers static entry points for network probes: an ICMP ping through the system ping command, an
 * HTTP request timed as a "tcp" ping, a mix of both, lookup and traceroute through
 * DeviceInfoUtils, and download, web page and video tests handed to NTHttpClient. It also builds a
 * device information map. task hands an array of Task objects to MyAsyncTask. Its worker thread
 * runs each task's entries by type, appends each outcome to a TaskExecResult and stores the run
 * time with Utils.setLongDf. It then waits while the main thread reports that outcome to the
 * callback, and onPostExecute delivers the full list.
 */
package com.net.test;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.net.test.common.util.DeviceInfoUtils;
import com.net.test.common.util.Log;
import com.net.test.common.util.Utils;
import com.net.test.entity.NsLookUpResult;
import com.net.test.entity.PingResult;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.Task;
import com.net.test.entity.TaskData;
import com.net.test.entity.TaskExecResult;
import com.net.test.entity.TraceResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class TestSDK {
    private static String tag = "TestSDK";

    /**
     * Sets the static Log.isLog flag for all callers.
     */
    public static void switchLog(boolean flag) {
        Log.isLog = flag;
    }

    public static WebPageTestResult testWebPage(String url) {
        return NTHttpClient.testHtml(url);
    }

    /**
     * Unlike the other probes, this is an instance method that builds its own NTHttpClient; only
     * the url and rate are passed on.
     */
    public VideoTestResult testVedio1(String urlData, int rate, int timeout) {
        return new NTHttpClient().testVideo1(urlData, rate);
    }

    /**
     * Passes only the url and byte rate on to NTHttpClient.testVideo2.
     */
    public static VideoTestResult testVedio2(String urlData, long testTime, long videoBytesPerSecond) {
        return NTHttpClient.testVideo2(urlData, videoBytesPerSecond);
    }

    public static SpeedTestResult downloadTestSpeed(String downLoadUrl, long timeOut) {
        return NTHttpClient.downloadTestSpeed(downLoadUrl, timeOut);
    }

    /**
     * ping via the system ping command (ICMP).
     * For a TCP check use tcpPing or combPing.
     *
     * @return
     * -1：表示无法连通
     * 其他：返回平均时间
     */
    public static int ICMPPing(String ip) {
        // Uses a five-second ping deadline.
        return ICMPPing(ip, 5);
    }


    /**
     * Runs "ping -c 1 -w timeOut ip", which sends one probe with a deadline of timeOut seconds. It
     * waits for the process and parses the average round trip from the summary, returning -1 when
     * ping exits non-zero or no summary line appears.
     */
    public static int ICMPPing(String ip, int timeOut) {
        int avgtime = -1;
        try {
            Process p = Runtime.getRuntime().exec(
                    new String[]{"ping", "-c", "1", "-w", String.valueOf(timeOut), ip});
            p.waitFor();
            if (p.exitValue() == 0) {
                BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String str = "";
                StringBuffer sb = new StringBuffer();
                while ((str = buf.readLine()) != null) {
                    sb.append(str + "\n");
                    // For a summary such as "rtt min/avg/max/mdev = 12.345/23.456/34.567/1.000
                    // ms", the first slash at or after index 20 sits at 29, just before the
                    // average. The next dot ends its integer part, which gives 23.
                    if (str.contains("avg")) {
                        int i = str.indexOf("/", 20);
                        int j = str.indexOf(".", i);
                        avgtime = Integer.valueOf(str.subSequence(i + 1, j).toString().trim());
                    }
                }
                buf.close();
            } else {
                avgtime = -1;
            }
            p.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avgtime;
    }


    /**
     * tcpPing的方式是利用 http请求方式的时间来模拟tcp ping
     *
     * @param domain 域名
     * @return
     * tcp测试结果。 -1表示不可达，其他值表示tcp所耗的时间
     */
    public static int tcpPing(String domain, int timeOut) {
        HttpURLConnection urlConn = null;
        long startTime = System.currentTimeMillis();
        try {
            // A bare host or IP becomes an http URL.
            if (!domain.trim().startsWith("http")) {
                domain = "http://" + domain.trim();
            }
            URL url = new URL(domain);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("GET");
            urlConn.setConnectTimeout(timeOut);
            urlConn.setReadTimeout(timeOut);
            urlConn.connect();
            int code = urlConn.getResponseCode();
            String responseMessage = urlConn.getResponseMessage();
            // HttpURLConnection reports -1 when the reply is not valid HTTP, so only a real status
            // line counts as a reply.
            if (code > 0) {
                long timeMs = System.currentTimeMillis() - startTime;
                Log.e(tag, "线路:" + domain + "     毫秒数:" + timeMs + "    返回状态码:" + code);
                return (int) timeMs;
            } else {
                return -1;
            }
        } catch (ConnectException e) {
            String msg = e.getMessage();
            e.printStackTrace();
            if (msg != null) {
                // Whitespace is stripped and the case folded so that a message like "Network is
                // unreachable" matches "networkisunreachable".
                msg = msg.replaceAll("\\s*", "");
                msg = msg.toLowerCase();
                if (msg.contains("enetunreach") || msg.contains("networkisunreachable")) {
                    Log.e(tag, "线路不可达!" + msg);
                    return -1;
                }
            }
            long timeMs = System.currentTimeMillis() - startTime;
            e.printStackTrace();
            Log.e(tag, "线路:" + domain + "     毫秒数:" + timeMs + "错误原因:" + e.toString());
            return (int) timeMs;
        } catch (SocketTimeoutException e) {
            Log.e(tag, "SocketTimeout--");
            return -1;
        } catch (UnknownHostException e) {
            Log.e(tag, "域名解析失败!");
            return -1;
        } catch (Exception e) {
            long timeMs = System.currentTimeMillis() - startTime;
            e.printStackTrace();
            Log.e(tag, "线路:" + domain + "     毫秒数:" + timeMs + "错误原因:" + e.toString());
            return (int) timeMs;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }

    /**
     * Falls back to the HTTP timing only when ICMP reports -1. timeOut is in seconds, as ping
     * takes it; the HTTP fallback gets it in milliseconds.
     */
    public static int combPing(String ip, int timeOut) {
        int combPing = ICMPPing(ip, timeOut);
        if (combPing == -1) {
            combPing = tcpPing(ip, timeOut * 1000);
        }
        return combPing;
    }

    /**
     * a network domain address lookup
     */
    public static NsLookUpResult nslookup(Context context, String url) {
        long pre = System.currentTimeMillis();
        String local_ip = DeviceInfoUtils.getLocalIpAddress(context);
        String dns = DeviceInfoUtils.getDNS(context);
        String ip = DeviceInfoUtils.parseDoman(new HtmlPage(url).getServer());
        NsLookUpResult result = new NsLookUpResult(url, local_ip, dns, ip);
        long consum = System.currentTimeMillis() - pre;
        Log.e(tag, "local_ip = " + local_ip + "\ndns = " + dns + "\nip = " + ip + "\ntime = " + consum);

        result.setConsum(consum);
        return result;
    }

    /**
     * Returns an empty string when url is null or empty, or when nothing resolves; otherwise
     * returns the trace output for the first address.
     */
    public static String traceRoute(Context context, String url) {
        String result = "";
        String ips = null;
        String ip = null;
        if (url != null && url.length() > 0) {
            // The string goes to parseDoman as given, with no HtmlPage parsing.
            ips = DeviceInfoUtils.parseDoman(url);
            Log.e(tag, "ips = " + ips);
            if (ips != null && ips.length() > 0) {
                // The resolver output is split on spaces, and only the first address is traced.
                ip = ips.trim().split(" ")[0]; // get first ip
                Log.e(tag, "ip = " + ip);
                if (ip != null && ip.length() > 0) {
                    result = DeviceInfoUtils.traceRoute(context, ip);
                }
            }
        }
        return result;
    }

    /**
     * Collects device and network facts into a map with fixed key names; signal and idfa are
     * always empty strings, and CPURate carries a "%" suffix.
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("operator", DeviceInfoUtils.getOperator(context));
        map.put("ISOCountryCode", DeviceInfoUtils.getISOCode(context));
        map.put("mobileCountryCode", DeviceInfoUtils.getMCC(context));
        map.put("mobileNetCode", DeviceInfoUtils.getMNC(context));

        map.put("deviceType", DeviceInfoUtils.getDeviceType());
        map.put("manufacture", DeviceInfoUtils.getManufacture());

        map.put("deviceId", DeviceInfoUtils.getDeviceId(context));
        map.put("osVersion", DeviceInfoUtils.getOsVersion(context));
        map.put("CPURate", DeviceInfoUtils.getTotalCpuRate() + "%");
        map.put("memoryRate", DeviceInfoUtils.getUsedPercentValue(context));
        map.put("network", DeviceInfoUtils.getCurrentNetworkType(context));
        map.put("signal", "");

        map.put("imei", DeviceInfoUtils.getIMEI(context));
        map.put("idfa", "");

        map.put("mac", DeviceInfoUtils.getMacAddr(context));

        return map;
    }

    /**
     * Returns at once; AsyncTask requires execute to be called on the main thread.
     */
    public static void task(Context context, Task[] tasks, TaskExecCallback callback) {
        // Results come back through callback on the main thread, where onPostExecute and
        // onProgressUpdate run.
        new MyAsyncTask(context, callback).execute(tasks);
    }

    /**
     * Runs task batches off the main thread. The result field is shared: the worker replaces it
     * with each task's TaskExecResult, and onProgressUpdate reads the last entry added to it. The
     * two stay in step only because the worker waits for each update.
     */
    static class MyAsyncTask extends AsyncTask<Task, String, List<TaskExecResult>> {
        private TaskExecCallback callback;
        private TaskExecResult result = null;
        private Context context;

        public MyAsyncTask(Context context, TaskExecCallback callback) {
            super();
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<TaskExecResult> doInBackground(Task... tasks) {
            List<TaskExecResult> list = null;
            if (tasks != null && tasks.length > 0) {
                list = new ArrayList<TaskExecResult>();
                for (Task task : tasks) {
                    // The last run time is kept per task id. If fewer than interval seconds have
                    // passed, break ends this task and every task after it; for example, interval
                    // 60 with a run 30 s ago stops the loop.
                    long testtime = Utils.getLongDf(context, "last_test_task_time" + task.getId(), 0);
                    if (testtime > 0 && (System.currentTimeMillis() - testtime < task.getInterval() * 1000)) {
                        Log.e("probTest-->", "==== testTask 时间还没有到停止测试 ===");
                        break;
                    }
                    List<String> countryCodes = task.getISOCountryCode();
                    String isoCode = DeviceInfoUtils.getISOCode(context);
                    Log.e("probTest-->", "  isoCode=" + isoCode);
                    // Entries run only when the task lists country codes and the device reports
                    // one. A task with no list, or a device with no code, adds no result at all; a
                    // code not in the list skips to the next task.
                    if (countryCodes != null && countryCodes.size() > 0 && (isoCode != null)) {
                        if (!countryCodes.contains(isoCode)) {
                            continue;
                        }
                        List<TaskData> dataList = task.getDetail();
                        if (dataList != null && dataList.size() > 0) {
                            // One TaskExecResult is made for each task that passes these checks
                            // and has entries; it also becomes the shared field read by
                            // onProgressUpdate.
                            result = new TaskExecResult();
                            result.setTaskId(task.getId());
                            list.add(result);

                            // Mode 0 starts at a random entry and wraps around, while other modes
                            // go in order; either way each entry runs once.
                            int[] indexArray = TestSDK.getRandomArray(task.getMode(), dataList.size());
                            Log.e("probTest-->", "dataList.size()=" + dataList.size() + "  indexArray=" + indexArray);
                            for (int index : indexArray) {
                                TaskData taskData = dataList.get(index);
                                Log.e("probTest-->", "index=" + index + "  " + taskData.getType());
                                // Types match case-insensitively. An unknown type, or "upload",
                                // runs nothing, yet it still updates the run time and triggers a
                                // progress call that reaches no callback.
                                if (taskData.getType().equalsIgnoreCase("icmpPing")) {
                                    // ICMP and combined pings get a 5-second deadline, and tcpPing
                                    // gets 5000 ms.
                                    int pingResult = TestSDK.ICMPPing(taskData.getDomain(), 5);
                                    result.addPingResult(new PingResult("icmpPing", taskData.getDomain(), pingResult));
                                }
                                if (taskData.getType().equalsIgnoreCase("tcpPing")) {
                                    int pingResult = TestSDK.tcpPing(taskData.getDomain(), 5000);
                                    result.addPingResult(new PingResult("tcpPing", taskData.getDomain(), pingResult));
                                }
                                if (taskData.getType().equalsIgnoreCase("combPing")) {
                                    int pingResult = TestSDK.combPing(taskData.getDomain(), 5);
                                    result.addPingResult(new PingResult("combPing", taskData.getDomain(), pingResult));
                                }
                                if (taskData.getType().equalsIgnoreCase("trace")) {
                                    String content = TestSDK.traceRoute(
                                            context, taskData.getDomain());
                                    result.addTraceresult(new TraceResult(taskData
                                            .getType(), taskData.getDomain(),
                                            content));
                                }
                                if (taskData.getType().equalsIgnoreCase("nslookup")) {
                                    NsLookUpResult nslookup = TestSDK.nslookup(
                                            context, taskData.getDomain());
                                    nslookup.setTaskType(taskData.getType());
                                    result.addNsLookUpResult(nslookup);
                                }
                                if (taskData.getType().equalsIgnoreCase("download")) {
                                    SpeedTestResult downloadresult = TestSDK
                                            .downloadTestSpeed(taskData.getUrl(),
                                                    5000);
                                    downloadresult.setTaskType(taskData.getType());
                                    result.addDownloadResult(downloadresult);
                                }
                                if (taskData.getType().equalsIgnoreCase("web")) {
                                    WebPageTestResult webtestresult = TestSDK
                                            .testWebPage(taskData.getUrl());
                                    webtestresult.setTaskType(taskData.getType());
                                    result.addWebTestResult(webtestresult);
                                }
                                if (taskData.getType().equalsIgnoreCase("video")) {
                                    VideoTestResult videotestresult = TestSDK
                                            .testVedio2(taskData.getUrl(),
                                                    taskData.getTime(),
                                                    taskData.getRate());
                                    videotestresult.setTaskType(taskData.getType());
                                    result.addVideoTestResult(videotestresult);
                                }
                                if (taskData.getType().equalsIgnoreCase("upload")) {
                                }
                                // Stored after each entry, so a task stopped partway still counts
                                // as run for its interval.
                                Utils.setLongDf(context, "last_test_task_time" + task.getId(),
                                        System.currentTimeMillis());
                                // The callbacks run on the main thread, and this worker waits for
                                // them, so each reads the result of the entry just finished.
                                final String type = taskData.getType();
                                // If the wait is interrupted, the trace is printed and the loop
                                // goes on without waiting for the callback.
                                final CountDownLatch shown = new CountDownLatch(1);
                                new Handler(Looper.getMainLooper()).post(() -> { onProgressUpdate(type); shown.countDown(); });
                                try { shown.await(); } catch (InterruptedException e) { e.printStackTrace(); }
                            }
                        }
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<TaskExecResult> results) {
            if (callback != null) {
                callback.testEndingBack(results);
            }
            super.onPostExecute(results);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (callback != null) {
                if (values[0].equalsIgnoreCase("icmpPing")
                        || values[0].equalsIgnoreCase("tcpPing")
                        || values[0].equalsIgnoreCase("combPing")) {
                    callback.pingBack(result.getTaskId(),
                            result.getLastAddPingResult());
                }
                if (values[0].equalsIgnoreCase("trace")) {

                    callback.traceBack(result.getTaskId(),
                            result.getLastAddTraceResult());
                }
                if (values[0].equalsIgnoreCase("nslookup")) {
                    callback.nsLookUpBack(result.getTaskId(),
                            result.getLastAddNsLookUpResult());
                }
                if (values[0].equalsIgnoreCase("download")) {

                    callback.downloadBack(result.getTaskId(),
                            result.getLastAddDownloadResutl());
                }
                if (values[0].equalsIgnoreCase("web")) {

                    callback.webTestBack(result.getTaskId(),
                            result.getLastAddWebTestResult());
                }
                if (values[0].equalsIgnoreCase("video")) {

                    callback.videoTestBack(result.getTaskId(),
                            result.getLastAddVideoResult());
                }
            }
            super.onProgressUpdate(values);
        }

    }

    /**
     * Mode
     * mode=0 all indexes in order, starting from a random index and wrapping around
     * other modes: all indexes in order from 0
     */
    public static int[] getRandomArray(int mode, int len) {
        int[] int_array = null;
        if (mode == 0) {
            Random rand = new Random();
            int temp = rand.nextInt(len);
            int_array = new int[len];
            int j = 0;
            for (int i = temp; i < len; i++) {
                int_array[j] = i;
                j++;
            }
            for (int i = 0; i < temp; i++) {
                int_array[j] = i;
                j++;
            }
        } else {
            int_array = new int[len];
            for (int j = 0; j < len; j++) {
                int_array[j] = j;
            }
        }
        return int_array;
    }

}
