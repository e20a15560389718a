/*
 * Transforms files in a fanDLoad folder under external storage. The byte path reads a whole file
 * into memory, passes it through dc.enByte or dc.denByte and writes the result. encryptPending and
 * decryptPending chain through fixed names in that folder: the first writes en_out from a fixed
 * input name, the second reads en_out and writes origin_file. Text helpers read line by line
 * instead and either copy the text unchanged or run it through AppUtils.decrypt before writing.
 * Timings and sizes are logged at each stage.
 */
package fm.fanfan.podcast.module.encryption;

import android.content.Context;
import android.os.Environment;

import com.xyz.encryption.dc;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.common.util.AppUtils;
import fm.fanfan.podcast.common.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileEncryptionHelper {
    private static final String TAG = FileEncryptionHelper.class.getSimpleName();

    /**
     * Does nothing unless the fixed input file already exists in the work folder; its output name
     * en_out is the input decryptPending looks for.
     */
    public void encryptPending(Context con) {
        String workDir = getWorkDir();
        String inputName = "NTBiaZDhjMjFiaZmFmYTZlNGU5NjJmNmE5NDhiaMWVmOTI";
        String inPath = workDir + inputName;
        String outPath = workDir + "en_out";

        File inFile = new File(inPath);
        Logger.logError(TAG, "inPath:" + inPath + ",outPath:" + outPath);
        if(inFile.exists()) {
            Logger.logError(TAG, "文件存在");
            encryptFile(inPath, outPath);
        }
    }

    /**
     * Acts only if en_out exists, writing the result to origin_file in the same folder.
     */
    public void decryptPending() {
        String workDir = getWorkDir();
        String inPath = workDir + "en_out";
        String outPath = workDir + "origin_file";

        File inFile = new File(inPath);
        Logger.logError(TAG, "inPath:" + inPath + ",outPath:" + outPath);
        if(inFile.exists()) {
            Logger.logError(TAG, "文件存在");
            decryptFile(inPath, outPath);
        }
    }


    private String getWorkDir() {
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // public external storage root is used instead.
        File externalFile = MainApplication.getAppContext().getExternalFilesDir(null);
        String path;
        if(externalFile != null) {
            path = externalFile.getPath();
        } else {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        Logger.logError(TAG, "path:" + path);
        // The trailing slash lets callers append a file name directly; mkdir creates only this
        // last level.
        String directoryPath = path + "/fanDLoad/";
        File dir = new File(directoryPath);
        if(!dir.exists()) {
            dir.mkdir();
        }

        return directoryPath;
    }

    /**
     * Returns true when the input exists and reading did not throw; writeText catches its own
     * errors, so the result does not reflect the write.
     */
    private static boolean readAndWriteText(String inPath, String outPath) {
        boolean success = false;
        File currentFile;

        currentFile = new File(inPath);

        BufferedReader bufReader;
        long startTime = System.currentTimeMillis();

        try {
            if (currentFile.exists()) {
                StringBuilder builder = new StringBuilder();

                bufReader = new BufferedReader(new FileReader(currentFile));
                String line;

                Logger.logError(TAG, "开始读取文件！");
                FileInputStream fis = new FileInputStream(currentFile);
                byte[] buf = new byte[1024];    //设置一个装字节数组的长度
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                while((len = fis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                baos.toByteArray();

                // Lines are joined with no separator, so line breaks in the input are not carried
                // to the output.
                while ((line = bufReader.readLine()) != null) {
                    builder.append(line);
                }

                Logger.logError(TAG, "文件内存：" + builder.length());
                writeText(passThrough(builder.toString()), outPath);
                long costTime = System.currentTimeMillis() - startTime;
                Logger.logError(TAG, "总耗时：" + costTime);
                success = true;
            }
        } catch(IOException e) {
            e.printStackTrace();

            success = false;
        }

        return success;
    }

    /**
     * Returns its input unchanged, so readAndWriteText writes the text as read.
     */
    private static String passThrough(String text) {
        return text;
    }

    /**
     * Creates the parent folders and the file when missing; any failure is only printed, never
     * reported to the caller.
     */
    private static void writeText(String text, String outPath) {
        try {
            Logger.logError(TAG, "outFilePath:" + outPath);
            File newFile = new File(outPath);

            if (!newFile.exists()) {
                File dir = new File(newFile.getParent());
                dir.mkdirs();
                newFile.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                // getBytes uses the platform default charset.
                fos.write(text.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same line-joining read as readAndWriteText, but the joined text goes through decodeText
     * before writing, and nothing is returned.
     */
    private void decryptText(String inPath, String outPath) {
        File currentFile;

        currentFile = new File(inPath);

        BufferedReader bufReader;
        long startTime = System.currentTimeMillis();

        try {
            if (currentFile.exists()) {
                StringBuilder builder = new StringBuilder();

                bufReader = new BufferedReader(new FileReader(currentFile));
                String line;

                Logger.logError(TAG, "读取加密文件！");
                while ((line = bufReader.readLine()) != null) {
                    builder.append(line);
                }

                Logger.logError(TAG, "文件内存：" + builder.length());
                writeText(decodeText(builder.toString()), outPath);
                long costTime = System.currentTimeMillis() - startTime;
                Logger.logError(TAG, "总耗时：" + costTime);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    private static String decodeText(String text) {
        long startTime = System.currentTimeMillis();

        String result = "";
        try {
            // Any exception here is swallowed and the empty string is returned, so a failed
            // decrypt leads to an empty output file, not an error.
            result = AppUtils.decrypt(text, true);
        } catch (Exception e) {
        }

        long costTime = System.currentTimeMillis() - startTime;
        Logger.logError(TAG, "解密时间：" + costTime);
        return result;
    }

    /**
     * Returns true only if the input exists, was read and its result was written.
     */
    public boolean encryptFile(String inPath, String outPath) {
        boolean success = false;
        File currentFile;

        currentFile = new File(inPath);

        long startTime = System.currentTimeMillis();

        try {
            if (currentFile.exists()) {
                Logger.logError(TAG, "开始读取文件！");
                FileInputStream fis = new FileInputStream(currentFile);
                byte[] buf = new byte[256];    //设置一个装字节数组的长度
                long time = System.currentTimeMillis();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;

                // Reads in 256-byte chunks into a growing buffer, so the whole file must fit in
                // memory; e.g. a 1000-byte file takes reads of 256, 256, 256 and 232 bytes, then
                // -1.
                while ((len = fis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                fis.close();

                byte[] input = baos.toByteArray();
                Logger.logError(TAG, "input length:" + input.length);
                Logger.logError(TAG, "读取+转换" + (System.currentTimeMillis() - time));
                long transformStart = System.currentTimeMillis();
                byte[] transform = encryptBytes(input);
                Logger.logError(TAG, "转换耗时：" + (System.currentTimeMillis() - transformStart));
                // writeBytes rethrows any failure as IOException, which the catch below turns into
                // a false result.
                writeBytes(transform, outPath);

                long costTime = System.currentTimeMillis() - startTime;
                Logger.logError(TAG, "总耗时：" + costTime);
                success = true;
            }
        } catch(IOException e) {
            e.printStackTrace();

            success = false;
        }

        return success;
    }

    public byte[] encryptBytes(byte[] bytes) {
        // Returns the result of dc.enByte for the given bytes; encryptFile calls this on the whole
        // file content.
        return dc.enByte(bytes);
    }

    public byte[] decryptBytes(byte[] bytes) {
        // Used by decryptFile on the whole file content.
        return dc.denByte(bytes);
    }

    /**
     * A failure is thrown on to the caller as an IOException.
     */
    private static void writeBytes(byte[] bytes, String outPath) throws IOException {
        // Wrapping every exception, unchecked ones too, as IOException lets encryptFile and
        // decryptFile handle write failures in their single catch.
        try {
            Logger.logError(TAG, "outFilePath:" + outPath);
            File newFile = new File(outPath);

            if (!newFile.exists()) {
                File dir = new File(newFile.getParent());
                dir.mkdirs();
                newFile.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                fos.write(bytes);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * A missing input makes FileInputStream throw FileNotFoundException, which the catch prints;
     * the method always returns normally.
     */
    private void decryptFile(String inPath, String outPath) {
        File currentFile;

        currentFile = new File(inPath);

        long startTime = System.currentTimeMillis();

        try {
            if (currentFile.exists() || true) {
                Logger.logError(TAG, "开始读取文件！");
                FileInputStream fis = new FileInputStream(currentFile);
                byte[] buf = new byte[1024];    //设置一个装字节数组的长度
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                while((len = fis.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                fis.close();
                byte[] input = baos.toByteArray();
                long transformStart = System.currentTimeMillis();
                byte[] transform = decryptBytes(input);
                Logger.logError(TAG, "解码 转换耗时：" + (System.currentTimeMillis() - transformStart));
                writeBytes(transform, outPath);
                long costTime = System.currentTimeMillis() - startTime;
                Logger.logError(TAG, "总耗时：" + costTime);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the file holds fewer than ten bytes, the unfilled slots stay 0 and are logged too, and
     * the method still returns true.
     */
    public boolean checkHeader(String inPath, String outPath) {
        boolean success = false;
        File currentFile;

        currentFile = new File(inPath);

        System.currentTimeMillis();

        try {
            if (currentFile.exists()) {
                Logger.logError(TAG, "开始读取文件！");
                FileInputStream fis = new FileInputStream(currentFile);
                byte[] buf = new byte[10];    //设置一个装字节数组的长度
                fis.read(buf);
                fis.close();

                for(int i = 0, size = buf.length; i < size; i++) {
                    Logger.logError(TAG, buf[i] + "");
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies all ten buffer slots whatever count the read returned.
                baos.write(buf, 0, 10);

                Logger.logError(TAG, "===================");

                byte[] copied = baos.toByteArray();
                for(int i = 0, size = copied.length; i < size; i++) {
                    Logger.logError(TAG, copied[i] + "");
                }

                success = true;
            }
        } catch(IOException e) {
            e.printStackTrace();

            success = false;
        }

        return success;
    }
}
