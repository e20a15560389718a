/*
 * Copies a patch file to an output path in 2 MiB chunks, optionally XOR-ing each byte with a
 * one-byte key. The key comes from the input file's name. applyPatchAsync runs the copy on
 * AsyncExecutor and then calls back on the thread that started it through a Handler. writeFile
 * creates missing directories and, after the first chunk, appends. getTempDir supplies a scratch
 * folder under the app's external files directory.
 */
package fm.fanfan.podcast.module.download;

import android.os.Handler;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.common.net.AsyncExecutor;
import fm.fanfan.podcast.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PatchManager {
    private static final String TAG = PatchManager.class.getSimpleName();
    private static PatchManager instance = null;

    /**
     * Only the null check guards creation, and it sits outside the lock.
     */
    public static PatchManager getInstance() {
        if (instance == null) {
            synchronized (PatchManager.class) {
                instance = new PatchManager();
            }
        }
        return instance;
    }


    /**
     * Returns true only when the input exists and the whole copy finishes. A missing input or an
     * IOException returns false.
     */
    public boolean applyPatch(boolean dynamicPatchEnable, String inputFilePath, String outputFilePath) {
        Logger.logError(TAG, "inputPatch:" + inputFilePath);
        Logger.logError(TAG, "outPutPath:" + outputFilePath);
        boolean result = false;
        File file = new File(inputFilePath);
        int byteSize = 2 * 1024 * 1024;
        int count = 0;
        long startTime = System.currentTimeMillis();
        try {
            if (file.exists()) {
                Logger.logError(TAG, "开始读取文件！");

                // XOR key derived from the first two bytes of the file name
                String name = inputFilePath.substring(inputFilePath.lastIndexOf("/") + 1, inputFilePath.length());
                byte[] bytes = name.getBytes();
                // For example, a name starting "ab" gives 0x61 ^ 0x62 = 0x03. Applying the same
                // key a second time restores the bytes. A name shorter than two bytes throws
                // ArrayIndexOutOfBoundsException, which this method does not catch.
                byte xorKey = (byte) (bytes[0] ^ bytes[1]);
                FileInputStream fis = new FileInputStream(file);
                // The buffer is reused for every read, so only the first read bytes of each pass
                // are valid.
                byte[] buff = new byte[byteSize];
                int read = 0;

                long xorTime = 0;
                long start = System.currentTimeMillis();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while ((read = fis.read(buff)) != -1) {
                    count++;
                    long xorStart = System.currentTimeMillis();
                    if (dynamicPatchEnable) {
                        for (int i = 0; i < read; i++) {
                            buff[i] = (byte) (buff[i] ^ xorKey);
                        }
                    }
                    xorTime += (System.currentTimeMillis() - xorStart);
                    byteArrayOutputStream.write(buff, 0, read);
                    // The first chunk (count 1) overwrites any existing output, and later chunks
                    // append. For example, a 5 MiB input usually gives chunks of 2, 2 and 1 MiB.
                    writeFile(byteArrayOutputStream.toByteArray(), outputFilePath, count != 1);
                    byteArrayOutputStream.reset();
                }
                fis.close();

                Logger.logError(TAG, "写次数：" + count);

                Logger.logError(TAG, "读取+转换" + (System.currentTimeMillis() - start));

                Logger.logError(TAG, "转换耗时：" + xorTime);
                Logger.logError(TAG, "总耗时：" + (System.currentTimeMillis() - startTime));
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void applyPatchAsync(boolean dynamicPatchEnable, String inputFilePath, String outputFilePath, PatchCallback callback) {
        // Handler(Callback) binds to the calling thread's Looper, so the caller needs one, and
        // onFinish runs on that thread.
        Handler handler = new Handler(msg -> {
            if (callback != null) {
                callback.onFinish();
            }
            return true;
        });
        AsyncExecutor.execute(() -> {
            applyPatch(dynamicPatchEnable, inputFilePath, outputFilePath);
            // The finish message is sent whether applyPatch succeeded or not, and its boolean
            // result is dropped.
            handler.sendEmptyMessage(1);
        });
    }

    /**
     * Any failure, including a path with no parent, is rethrown as IOException.
     */
    private static void writeFile(byte[] data, String filepath, boolean append) throws IOException {
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            try (FileOutputStream os = new FileOutputStream(file, append)) {
                os.write(data);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public interface PatchCallback {
        void onFinish();
    }

    @SuppressWarnings("ConstantConditions")
    public String getTempDir() {
        // A single directory level "temp/" is created if it is missing. The returned path ends
        // with a slash.
        String path = MainApplication.getAppContext().getExternalFilesDir(null).getPath();
        Logger.logError(TAG, "path:" + path);
        String temp = path + "/temp/";
        File file = new File(temp);
        if (!file.exists()) {
            file.mkdir();
        }
        return temp;
    }
}
