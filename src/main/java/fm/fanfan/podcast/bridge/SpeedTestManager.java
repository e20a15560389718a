/*
 * Turns an array of task maps sent from JavaScript into Task objects, each with optional country
 * codes and TaskData details. The list then goes to SpeedTestRunner together with the application
 * context. Absent keys fall back to 0 for numbers and to an empty string for text, and null
 * entries in the task array are skipped. The runner is called only when at least one task was
 * built.
 */
package fm.fanfan.podcast.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.net.test.entity.Task;
import com.net.test.entity.TaskData;

import fm.fanfan.podcast.module.nettest.SpeedTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ReactModule(name = "SpeedTestManager")
public class SpeedTestManager extends ReactContextBaseJavaModule {
    public SpeedTestManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SpeedTestManager";
    }

    @ReactMethod
    private void speedTestWithTasks(ReadableArray taskArray) {

        // For example, [{id: 3, detail: [{rate: 2}]}] becomes one Task with id 3, interval 0, mode
        // 0 and no country codes. Its one TaskData has rate 2, time 0 and empty domain, name, type
        // and url.
        List<Task> taskList = new ArrayList<>();

        if (taskArray != null && taskArray.size() > 0) {
            for (int i = 0; i < taskArray.size(); i++) {
                ReadableMap taskMap = taskArray.getMap(i);
                if (taskMap != null) {
                    // A task map with no keys is still added, with id, interval and mode all 0.
                    Task task = new Task();
                    task.setId(taskMap.hasKey("id") ? taskMap.getInt("id") : 0);
                    task.setInterval(taskMap.hasKey("interval") ? taskMap.getInt("interval") : 0);
                    task.setMode(taskMap.hasKey("mode") ? taskMap.getInt("mode") : 0);

                    if (taskMap.hasKey("ISOCountryCode")) {
                        ReadableArray coutryCodes = taskMap.getArray("ISOCountryCode");
                        if (coutryCodes != null) {
                            // toArrayList yields plain Java objects, and each element is copied
                            // into a List<String>, so the array is expected to hold only strings.
                            List coutryCodeArray = coutryCodes.toArrayList();
                            List<String> codeList = new ArrayList<>();
                            for (String code : (List<String>)coutryCodeArray) {
                                codeList.add(code);
                            }
                            task.setISOCountryCode(codeList);
                        }
                    }

                    if (taskMap.hasKey("detail")) {
                        ReadableArray details = taskMap.getArray("detail");
                        if (details != null) {
                            List detailArray = details.toArrayList();
                            List<TaskData> taskDetail = new ArrayList<>();
                            // Each detail element arrives as a HashMap from toArrayList. A null
                            // element still adds a TaskData, whose fields this code leaves unset.
                            for (HashMap detail : (List<HashMap>)detailArray) {
                                TaskData data = new TaskData();
                                if (detail != null) {
                                    // numbers coming from JS are converted to Double, so read them as Number
                                    data.setTime(detail.containsKey("time") ? ((Number) detail.get("time")).longValue() : 0L);
                                    data.setDomain(detail.containsKey("domain") ? (String) detail.get("domain"): "");
                                    data.setName(detail.containsKey("name") ? (String) detail.get("name"): "");
                                    data.setRate(detail.containsKey("rate") ? ((Number) detail.get("rate")).longValue() : 0L);
                                    data.setType(detail.containsKey("type") ? (String) detail.get("type"): "");
                                    data.setUrl(detail.containsKey("url") ? (String) detail.get("url"): "");
                                }
                                taskDetail.add(data);
                            }
                            task.setDetail(taskDetail);
                        }
                    }

                    taskList.add(task);
                }
            }
        }

        // An empty or null input array, or one holding only null maps, builds no tasks, and the
        // runner is not called.
        if (taskList.size() > 0) {
            SpeedTestRunner.runTasks(getReactApplicationContext(), taskList);
        }
    }
}
