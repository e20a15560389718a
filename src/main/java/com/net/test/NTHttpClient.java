/*
 * Measures how a URL performs over HTTP/1.1 sent on raw sockets, timing DNS lookup, connect,
 * request send, header arrival and body transfer, and fills a result object with the figures. Each
 * test resolves the host, opens a plain or TLS socket through getSocket, sends a GET with
 * sendReqMsg, reads the header byte by byte with parseHeader and then reads the body. A 302 with
 * an absolute or scheme-relative Location restarts the test on the new URL, up to ten hops; a
 * path-only Location is requested again on the same connection. testVideo1 keeps its playback
 * simulation in instance fields that a 10 ms timer task reads and updates, while testVideo2 and
 * downloadTestSpeed keep that state in locals. testHtml also fetches the stylesheets, scripts and
 * images named in a text page through downLoad, and the format helpers turn byte counts and rates
 * into truncated numbers or unit strings.
 */
package com.net.test;

import com.net.test.common.util.Log;
import com.net.test.entity.SpeedTestResult;
import com.net.test.entity.VideoTestResult;
import com.net.test.entity.WebPageTestResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Instances carry testVideo1's stall state, and each testVideo1 call resets it, so two overlapping
 * testVideo1 calls on one instance would share the same counters; the static tests share only tag
 * and SOCKET_TIME_OUT.
 */
public class NTHttpClient {

    private static String tag = "HttpClient";

    /**
     * Milliseconds, used both as the TCP connect timeout and as the read timeout on every socket
     * opened here, so a stalled read throws SocketTimeoutException after 5 s instead of blocking.
     */
    private static int SOCKET_TIME_OUT = 5000;
    /**
     * Bytes that must arrive before testVideo1 records loadingTime and before the timer task
     * starts simulating playback.
     */
    private double startBufferSize = 8000.0;
    /**
     * Milliseconds of playable video that must lie ahead of boTime before a stall ends in the
     * timer task.
     */
    private double resumeMargin = 4000;
    /**
     * Set by stopStallTimer; startStallTimer reads it to learn that the current Timer was
     * cancelled and has to be replaced.
     */
    private boolean end = false;
    private Timer timer;
    /**
     * readTotleSize, boTime, kdCount, kdTime and the speeds peaks are instance fields, set back
     * to zero at the start of each testVideo1 call.
     */
    private double readTotleSize = 0.0;
    /**
     * Bytes per second of playback, set in testVideo1 to Content-Length divided by the video
     * seconds; it is the divisor of the playable-time formula in the timer task.
     */
    private double averageSpeed = 0.0;
    /**
     * True while the simulation plays and false during a stall; testVideo1 sets it back to true at
     * its start.
     */
    private boolean playing = true;
    /**
     * Simulated play position in ms, advanced 10 per timer tick only while playing.
     */
    double boTime = 0.0;
    /**
     * During reading, bytes read so far over ms since startTime, times 1000; after the loop it
     * holds the final average that is reported as the mean speed.
     */
    double speed = 0.0;
    /**
     * Milliseconds from startTime until startBufferSize bytes were read; it stays 0 if the body
     * never reaches that size.
     */
    private long loadingTime=0;
    /**
     * Incremented once for each change from playing to stalled.
     */
    private int  kdCount = 0;
    /**
     * Index 0 holds the highest rate seen and index 1 the lowest; the lowest starts at
     * 9999999999.0 so the first sample replaces it, and the result setters map a value still equal
     * to it back to 0.
     */
    double[] speeds = {0.0, 9999999999.0};
    /**
     * Milliseconds spent stalled, increased by 10 on each timer tick while playing is false.
     */
    private long kdTime = 0;
    /**
     * Creates the Timer that startStallTimer schedules on, and logs Constant.VERSION_CODE.
     */
    public NTHttpClient() {
        timer = new Timer(true);
        Log.e(tag, "------->"+Constant.VERSION_CODE);
    }



    /**
     * Called when the body is complete or reading ends, so the counters stop changing before
     * testVideo1 copies them into the result. Calling it twice, as testVideo1 does, is harmless,
     * because Timer.cancel ignores repeated calls.
     */
    public void  stopStallTimer(){
        end = true;
        if(timer !=null){
            timer.cancel();
        }
    }
    /**
     * Every 10 ms, once startBufferSize bytes are read, the simulated play position boTime (ms) is
     * compared with the playable time readTotleSize * 1000 / averageSpeed (ms). Reaching it starts
     * a stall and counts it once. Playback resumes only after playable exceeds boTime by
     * resumeMargin, and while stalled kdTime grows by 10 per tick instead of boTime.
     */
    public void  startStallTimer(){
         TimerTask task = new TimerTask(){
            @Override
            public void run() {
                // Nothing is simulated until the initial buffer is filled, so the wait at startup
                // counts neither as play time nor as stall time.
                if(readTotleSize>= startBufferSize) {
                    // Example: a Content-Length of 1,000,000 bytes over 100 s gives averageSpeed
                    // 10,000 B/s, and with 50,000 bytes read, playable = 50,000 * 1000 / 10,000 =
                    // 5,000 ms of video on hand.
                    double playable = readTotleSize * 1000.0 / averageSpeed;
                    // Only the change from playing to stalled increments kdCount, so one long
                    // stall counts once.
                    if(playing && boTime >= playable){
                        Log.e(tag, "模拟播放时间: "+boTime+"  计算可播放时间: "+playable);
                        playing =false;
                        kdCount++;
                        Log.e(tag, "卡顿了");

                    }else if(!playing && (playable>=  boTime+resumeMargin)){
                        // With resumeMargin 4000 and a stall at boTime 5,000 ms, playback resumes
                        // once playable reaches 9,000 ms, which is 90,000 bytes at 10,000 B/s.
                        playing =true;
                        Log.e(tag, "卡顿解除");
                    }
                    // These checks run after the transitions above, so the tick that starts a
                    // stall already adds 10 to kdTime and the tick that ends one already advances
                    // boTime.
                    if (playing){
                        boTime +=10.0;
                    }
                    if(!playing){
                        kdTime +=10;
                    }
                }
            }};
        // The Timer is a daemon, so this task never keeps the process alive. stopStallTimer cancels
        // it, and a cancelled Timer takes no task, so a later test on this client makes a new one.
        if (end) {
            timer = new Timer(true);
            end = false;
        }
        // Runs at once and then every 10 ms, which matches the 10 ms steps added to boTime and
        // kdTime.
        timer.schedule(task,0,10);
    }


    /**
     *
     * @param downloadSpeed  大于等于1000时除以1024，截断保留2位小数
     */
    public static double formatTrafficNum(double downloadSpeed){
        // Only one division happens, so any value of 1000 or more comes out in KB whatever its
        // size; for example 1,500,000 gives 1464.84.
        if(downloadSpeed>=1000){
            downloadSpeed = downloadSpeed/ 1024.0;
        }
        BigDecimal   b   =   new   BigDecimal(downloadSpeed);
        // ROUND_DOWN truncates toward zero: 1500 / 1024 = 1.46484375 becomes 1.46, and 999.999
        // stays under the threshold and becomes 999.99.
        double result_downloadSpeed   =   b.setScale(2,   BigDecimal.ROUND_DOWN).doubleValue();
        return result_downloadSpeed;
    }

    /**
     * 会自动变换单位  mb/s  kb/s
     */
    public static String formatTraffic(double downloadSpeed){
        String danwei="";
        // Entry i is the unit reached after i + 1 divisions by 1024.
        String[] danweis={"KB","MB","GB","TB","PB","EB","ZB","YB","BB","NB","DB","CB"};
        DecimalFormat df =  new DecimalFormat("@@@");//保留3位有效数字
        int index=-1;
        // The threshold is 1000 but the divisor is 1024, so rates from 1000 to 1023 B/s show as
        // less than 1 KB; 1000 becomes 0.977 KB/s.
        while(downloadSpeed>=1000){
            downloadSpeed=downloadSpeed/1024.0;
            index++;
        }
        // No division happened, so the raw double is printed without formatting, for example 512.0
        // Byte/s.
        if(index<0){
            return  downloadSpeed+ " Byte/s";
        }
        // Example: 1,500,000 is divided twice, to 1464.84 and then to 1.43, leaving index at 1,
        // which gives 1.43 MB/s.
        danwei=danweis[index];
        return df.format(downloadSpeed)+" "+danwei+"/s";
    }

    /**
     * 会自动变换单位  mb  kb
     */
    public static String formatFileSize(double size){
        String danwei="";
        String[] danweis={"KB","MB","GB","TB","PB","EB","ZB","YB","BB","NB","DB","CB"};
        DecimalFormat df =  new DecimalFormat("@@@");//保留3位有效数字
        int index=-1;
        while(size>=1000){
            size=size/1024.0;
            index++;
        }
        if(index<0){
            return  size+ " Byte";
        }
        danwei=danweis[index];
        return df.format(size)+" "+danwei;
    }


    /**
     * Starts testVideo1 with a redirect count of 0; videoLenth is the play length in seconds from
     * which averageSpeed is derived.
     */
    public VideoTestResult  testVideo1(String url,int videoLenth) {
        return  testVideo1(url,videoLenth,0);
    }

    /**
     * Reads the whole body while the timer task simulates playback against the byte count, then
     * fills the result with delays, speed peaks, mean speed, stall count and stall time. On an I/O
     * or TLS failure the result is still returned, holding only the fields set before the failure.
     */
    public  VideoTestResult testVideo1(String url, int videoSecond, int count) {
        VideoTestResult vr = new VideoTestResult();
        vr.setUrl(url);
        // At ten redirects the result is returned with only its URL set, which ends the recursion.
        if(count >=10){
            Log.e(tag, "302跳转 --> 超过10次返回null");
            return vr;
        }
        // The shared counters are zeroed before the timer starts because the timer task reads
        // them, and an earlier run on this instance leaves them set.
        readTotleSize = boTime = speed = 0.0;
        kdTime = loadingTime = kdCount = 0;
        playing = true;
        speeds = new double[]{0.0, 9999999999.0};
        try {
            Log.e(tag, "自定义视频卡顿计算逻辑");
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            //开始解析地址

            long  startTime = System.currentTimeMillis();
            vr.setStartTime(formatTime(startTime));

            String result = "开始时间:"+formatTime(startTime)+"\n";

            //解析dns
            InetAddress inetAddress = InetAddress.getByName(page.getServer());
            String dns = inetAddress.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            page.setDns(page.getServer(), inetAddress);  //存在dns map
            long dnsTime = System.currentTimeMillis();
            // The DNS delay covers only the name lookup.
            vr.setDnsDelay(dnsTime - startTime);

            //获取服务器请求 socket
            Socket socket =getSocket(inetAddress, page.getProtocl(), page.getPort());
            // For https, the connect delay also includes the TLS handshake and the host name
            // check, because getHttpsSocket does both before it returns.
            long connectionTime = System.currentTimeMillis();
            vr.setConnectDelay(connectionTime - dnsTime);
            PrintWriter writer = null;
            if (socket.isConnected()) {
                writer = new PrintWriter(socket.getOutputStream(), true);
                //获取输出流，发送请求 header
                sendReqMsg("GET", writer, page.getPath(), page.getServer());
            }
            long reqTime = System.currentTimeMillis();
            vr.setSendRequestDelay(reqTime - connectionTime);
            int readCount = 0;
            InputStream in = socket.getInputStream();

            // read_totle_size holds the expected Content-Length, while the field readTotleSize
            // counts the bytes actually read; the loop stops when the two are equal.
            double read_totle_size = 0.0;
            long endTime = 0;
            String content_length1 = "0";

            Header header = parseHeader(in);           // 从输入流读取 header
            long firstPackageTime = System.currentTimeMillis();  // 首包 当header读完 说明读到图片字节流  即  首包
            // Measured from startTime, so the first package delay includes DNS, connect and
            // request time.
            vr.setFirstPackageDelay(firstPackageTime - startTime);

            page.setHeader(header);         //header属性装载到page

            // The 302 result from parseHeader is compared as the exact text 302; other redirect
            // codes fall through and are read as a normal body.
            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) { // 302网址跳转，递归获取真实地址
                String redicectUrl = header.getLocation(); //  302地址


                if (redicectUrl != null && redicectUrl.startsWith("//")) {
                    redicectUrl = page.getProtocl() + ":" + redicectUrl;
                }
                if (redicectUrl != null && redicectUrl.startsWith("http")) {
                    Log.e(tag, "302跳转 -->"+count+"    "+redicectUrl);
                    // The old socket is closed before recursing, and its writer and stream are not
                    // used again.
                    socket.close();
                    return  testVideo1(redicectUrl,videoSecond, ++count);
                } else if (redicectUrl != null && redicectUrl.startsWith("/")) { //   /videoplaylist.m3u8
                    sendReqMsg("GET", writer, redicectUrl, page.getServer());
                    header = parseHeader(in);
                    page.setHeader(header);
                }
            }
            // Body bytes are read up to 200 KB at a time and only counted, not kept.
            byte[] buffer = new byte[1024 * 200];  // 1024 * 200
            if (header != null && header.getContentLength() != null && header.getContentLength().length() > 0) {    //有Content-Length
                String content_length = header.getContentLength();
                content_length1= header.getContentLength();
                read_totle_size = Double.valueOf(String.valueOf(content_length));
                averageSpeed = read_totle_size/videoSecond;

                Log.e(tag, "视频长度 = "+read_totle_size+"     平均播放速度 = "+averageSpeed);
                // The timer is started only inside this branch, because averageSpeed cannot be
                // derived without a Content-Length.
                startStallTimer();
                boolean loadingTimeFlag =  true;
                try {
                    while ((readCount = in.read(buffer)) != -1) {
                        readTotleSize += readCount;
                        Log.e(tag,"  readCount = "+readCount+"    readTotleSize = "+readTotleSize);
                        // loadingTime is recorded once, on the first read that brings the total to
                        // startBufferSize (8000 bytes).
                        if(loadingTimeFlag && readTotleSize >= startBufferSize){       //当读够了 startBufferSize  记为  加载时延
                            Log.e(tag, "首次缓冲完成");
                            loadingTime = System.currentTimeMillis()-startTime;
                            loadingTimeFlag =false;
                        }
                        long readMillis = System.currentTimeMillis()-startTime;
                        if(readMillis != 0){
                            // The rate uses the time since startTime, so it is a running average
                            // that includes DNS and connect time: 400,000 bytes after 2,000 ms
                            // gives 200,000 B/s.
                            speed =  new BigDecimal(((readTotleSize*1000.0)/readMillis)).longValue();
                            Log.e(tag, "实时下载速度 = " +speed+ " Byte/s");
                            // Each sample may raise the high peak or lower the low peak; with no
                            // sample the low peak keeps its starting value.
                            speeds[0] = (speed >speeds[0]?speed:speeds[0]);
                            speeds[1] = (speed <speeds[1]?speed:speeds[1]);
                        }

                        // Stops as soon as exactly Content-Length bytes have arrived, because the
                        // request asked for keep-alive and the server may leave the connection
                        // open, which would make read wait until the socket timeout.
                        if (read_totle_size == readTotleSize) {
                            stopStallTimer();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A read timeout or reset ends the loop here, and the bytes counted so far
                    // still produce the result.
                    Log.e(tag, "=====测速过程中异常断开========>" + e.toString());
                    e.printStackTrace();
                }
                // Also stops the timer when the loop ended at end of stream or through an
                // exception.
                stopStallTimer();
                //结束计算下载速度
                long endReadTime = System.currentTimeMillis();
                long readMillis = endReadTime-startTime;
                if(readMillis != 0){
                    // The final mean rate over the whole test, reported as SpeedMean.
                    speed =  new BigDecimal(((readTotleSize*1000.0)/readMillis)).longValue();
                }
                vr.setDownloadSize(formatTrafficNum(readTotleSize));
            }

            endTime = System.currentTimeMillis();
            vr.setReceiveResponseDelay(endTime-firstPackageTime);

            writer.close();
            in.close();
            socket.close();
            vr.setEndTime(formatTime(endTime));
            vr.setLoadingDelay(loadingTime);
            // The video size comes from the Content-Length text, or 0 when no header supplied one.
            vr.setVideoSize(formatFileSize(Double.valueOf(content_length1==null?"0":content_length1)));
            vr.setSpeedHightPeak(formatTrafficNum(speeds[0]));
            vr.setSpeedlowPeak(formatTrafficNum(speeds[1]==9999999999.0?0:speeds[1]));
            vr.setSpeedMean(formatTrafficNum(speed));
            vr.setCatonNumber(kdCount+" 次");
            vr.setCatonTime(kdTime+" ms");
            result += "结束时间:"+formatTime(endTime)+"\n";
            result += "DNS解析时延 = " + (dnsTime - startTime) + " ms\n" +
                    "建立链接时延 = " + (connectionTime - dnsTime) + " ms\n" +
                    "发送请求时延 = " + (reqTime - connectionTime) + " ms\n" +
                    "接收响应时延 = " + (endTime - reqTime) + " ms\n" +
                    "首包时延 = " + (reqTime - startTime) + " ms \n" +
                    "加载时延 = " + loadingTime + " ms\n" +
                    "视频大小 = " + formatFileSize(Double.valueOf(content_length1 == null ? "0" : content_length1)) + "\n" +
                    "速度高峰值 = "+formatTraffic(speeds[0])+"\n"+
                    "速度低峰值 = "+formatTraffic(speeds[1]==9999999999.0?0:speeds[1])+"\n"+
                    "平均加载速度 = "+formatTraffic(speed)+"\n"+
                    "卡顿次数 = "+ kdCount+"\n"+
                    "卡顿时长 = "+kdTime+ " ms \n" ;
            Log.e(tag, result);
        } catch (IOException io) {
            io.printStackTrace();
        } catch (NoSuchAlgorithmException no) {
            no.printStackTrace();
        } catch (KeyManagementException ke) {
            ke.printStackTrace();
        }
        return vr;
    }

    /**
     * videoLenth is used as a byte rate here: 8 * videoLenth bytes is the initial buffer, and the
     * stall thresholds multiply milliseconds by videoLenth / 1000.
     */
    public static VideoTestResult  testVideo2(String url,double videoLenth) {
        return  testVideo2(url,videoLenth,0);
    }

    /**
     * Simulates playback on each read instead of with a timer, keeps the body in memory and writes
     * it to a file at the end. All simulation state is local to the call, unlike testVideo1.
     */
    public static VideoTestResult  testVideo2(String url,double videoLenth,int  count) {
        Log.e(tag, "文档标准视频卡顿计算逻辑");
        VideoTestResult vr = new VideoTestResult();
        vr.setUrl(url);
        if(count >=10){
            Log.e(tag, "302跳转 --> 超过10次返回null");
            return vr;
        }
        try {
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            //开始解析地址
            long  startTime = System.currentTimeMillis();
            vr.setStartTime(formatTime(startTime));
            //解析dns
            InetAddress inetAddress = InetAddress.getByName(page.getServer());
            String dns = inetAddress.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            page.setDns(page.getServer(), inetAddress);  //存在dns map
            long dnsTime = System.currentTimeMillis();
            vr.setDnsDelay(dnsTime - startTime);
            //获取服务器请求 socket
            Socket socket =getSocket(inetAddress, page.getProtocl(), page.getPort());
            long connectionTime = System.currentTimeMillis();
            vr.setConnectDelay(connectionTime - dnsTime);
            PrintWriter writer = null;
            if (socket.isConnected()) {
                writer = new PrintWriter(socket.getOutputStream(), true);
                //获取输出流，发送请求 header
                sendReqMsg("GET", writer, page.getPath(), page.getServer());
            }
            long reqTime = System.currentTimeMillis();
            vr.setSendRequestDelay(reqTime - connectionTime);
            int read_count = 0;
            InputStream in = socket.getInputStream();
            Header header = parseHeader(in);           // 从输入流读取 header
            page.setHeader(header);         //header属性装载到page
            long firstPackageTime = System.currentTimeMillis();  // 首包 当header读完 说明读到图片字节流  即  首包
            vr.setFirstPackageDelay(firstPackageTime-startTime);
            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) { // 302网址跳转，递归获取真实地址
                String redicectUrl = header.getLocation(); //  302地址
                if (redicectUrl != null && redicectUrl.startsWith("//")) {
                    redicectUrl = page.getProtocl() + ":" + redicectUrl;
                }
                if (redicectUrl != null && redicectUrl.startsWith("http")) {
                    socket.close();
                    return  testVideo2(redicectUrl,videoLenth, ++count);
                } else if (redicectUrl != null && redicectUrl.startsWith("/")) { //   /videoplaylist.m3u8
                    sendReqMsg("GET", writer, redicectUrl, page.getServer());
                    header = parseHeader(in);
                    page.setHeader(header);
                }
            }
            byte[] buffer = new byte[1024 * 200];  // 1024 * 200
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // With videoLenth 100,000 the initial buffer is 800,000 bytes, which is 8 s of video
            // at that rate.
            double bufferLength = 8 * videoLenth;     //文档标准  8s内视频码率大小
            boolean zk = true;    //true 正常播放  false 卡顿中
            long[]  speedHightAndLow = {0, 9999999999L};
            String content_length1 = "0";
            int zkCount = 0;    //卡顿次数
            // loadingMillis, zkTime and averageSpeed are copied out of the Content-Length branch
            // so the summary below can use them; without a Content-Length they stay 0.
            long loadingMillis = 0;
                long zkTime = 0;
                long averageSpeed = 0;

                if (header != null && header.getContentLength() != null && header.getContentLength().length() > 0) {    //有Content-Length
                    String content_length = header.getContentLength();  //文件长度
                    double read_totle_size = Double.valueOf(String.valueOf(content_length));   // 总文件大小
                    vr.setVideoSize(formatFileSize(Double.valueOf(content_length)));

                    long readTotleTime = System.currentTimeMillis();   //开始读取时间
                    double playerReadSize = 0;       //给播放器总读取长度
                    double playTime = 0;     //模拟播放时长 ms
                    boolean firstCache  =  true;//首次缓冲标记
                    // preMillis marks the end of the previous iteration, so each dealTime covers
                    // the wait inside read plus the work done since.
                    long preMillis = readTotleTime; //读取段前
                    long loadingTime = 0;  //加载延时
                    long zktime = 0;    //卡顿时长
                    try {
                        while ((read_count = in.read(buffer)) != -1) {
                            // For the first read, dealTime also includes the time since the header
                            // was read.
                            long  dealTime = System.currentTimeMillis()-preMillis; //处理本次字节流花费时间
                            // The whole body stays in memory until the Log.writeToFile call after
                            // the loop.
                            stream.write(buffer, 0, read_count);  //暂存, 读完后写入文件
                            playerReadSize += read_count;
                            if(firstCache && (playerReadSize >=bufferLength )){       //首次读取量达到缓冲长度  记为加载时延
                                // The loading delay is measured from startTime, so it includes
                                // DNS, connect and request time.
                                long czTime = System.currentTimeMillis()-startTime;   //当前时间
                                vr.setLoadingDelay(czTime);
                                loadingTime = czTime;
                                firstCache = false;
                            }
                            // Playback is simulated only after the initial buffer is full; before
                            // that no stall is counted and playTime stays 0.
                            if(playerReadSize >=bufferLength ){
                                // A stall is counted when the bytes read do not exceed the amount
                                // needed to play 0.5 s past playTime. For videoLenth 100,000 and
                                // playTime 1500 ms that threshold is 2000 / 1000 * 100,000 =
                                // 200,000 bytes.
                                if(playerReadSize <= (playTime + 500.0) / 1000.0 * videoLenth){ // 已读数据不够播放 0.5 秒之后
                                    // The read that starts a stall only counts it; its dealTime is
                                    // not added to zktime, so stall time starts with the next
                                    // read.
                                    if(zk){
                                        Log.e(tag, "卡顿 + 1");
                                        zkCount = zkCount+1;
                                        zk = false;
                                    }else{
                                        zktime +=dealTime;
                                    }
                                }else if(!zk && (playerReadSize >= (playTime + 4000.0) * videoLenth / 1000.0)){    // 已读数据超前 4 秒  卡顿恢复
                                    // Resuming needs 4 s of video beyond playTime: with videoLenth
                                    // 100,000 and playTime 1500 ms that is (1500 + 4000) * 100,000
                                    // / 1000 = 550,000 bytes.
                                    zk = true;
                                }
                                // Checked after the branches, so a read that ends a stall also
                                // advances playTime by its dealTime.
                                if(zk){
                                    playTime += dealTime;
                                }
                            }

                            long  movieTime = System.currentTimeMillis()-startTime;  //当前视频时间
                            if(movieTime != 0){
                                // Like testVideo1, this rate is bytes so far over the time since
                                // startTime, not the rate of this read alone.
                                long  roomSpeed = new BigDecimal((playerReadSize*1000.0)/movieTime).longValue(); //瞬时速率
                                Log.e(tag, "实时下载速度 = "+roomSpeed+" Byte/s");
                                speedHightAndLow[0] = (roomSpeed >speedHightAndLow[0] ?roomSpeed :speedHightAndLow[0]);
                                speedHightAndLow[1] = (roomSpeed <speedHightAndLow[1] ?roomSpeed :speedHightAndLow[1]);
                            }
                            // Stops at exactly Content-Length bytes instead of waiting for the
                            // keep-alive connection to close or time out.
                            if(read_totle_size == playerReadSize){
                                break;
                            }
                            // Reset after the checks, so the next dealTime starts from here.
                            preMillis = System.currentTimeMillis();
                        }
                    }catch (Exception e){
                        Log.e(tag, "=====测速过程中异常断开========>" +e.toString());
                        e.printStackTrace();
                    }
                    long  endReadTime = System.currentTimeMillis()-startTime;
                    Log.e(tag, "content_length ----> "+read_totle_size+"   System.currentTimeMillis()-startReadTime--->"+endReadTime);
                     // The mean rate over the bytes read and the time since startTime, or 0 if no
                     // time has passed, which avoids dividing by zero.
                     averageSpeed = endReadTime>0?new BigDecimal((playerReadSize *1000.0)/endReadTime).longValue():0;

                    vr.setDownloadSpeed(formatTrafficNum(averageSpeed));
                    vr.setDownloadSpeedHight(formatTrafficNum(speedHightAndLow[0]));
                    vr.setDownloadSpeedLow(formatTrafficNum(speedHightAndLow[1]==9999999999L?0:speedHightAndLow[1]));
                    vr.setDownloadSize(formatTrafficNum(playerReadSize));
                    zkTime=zktime;
                    content_length1 = content_length;
                    loadingMillis = loadingTime;
                }

            // Runs even without a Content-Length, and then the bytes written are empty.
            Log.writeToFile(stream.toByteArray(), page.getFileName());     // 保存下载内容到文件
            writer.close();
            in.close();
            socket.close();
            long endTime = System.currentTimeMillis();
            vr.setReceiveResponseDelay(endTime-firstPackageTime);
            vr.setEndTime(formatTime(endTime));
            String result = "";
            vr.setSpeedHightPeak(formatTrafficNum(speedHightAndLow[0]));
            vr.setSpeedlowPeak(formatTrafficNum(speedHightAndLow[1]==9999999999L?0:speedHightAndLow[1]));
            vr.setSpeedMean(formatTrafficNum(averageSpeed));
            // Unlike testVideo1, the count is stored without a unit suffix.
            vr.setCatonNumber(""+ zkCount);
            vr.setCatonTime(zkTime+" ms");
            result += "开始时间:"+formatTime(startTime)+"\n";
            result += "结束时间:"+formatTime(endTime)+"\n";
            result += "DNS解析时延 = " + (dnsTime - startTime) + " ms\n" +
                            "建立链接时延 = " + (connectionTime - dnsTime) + " ms\n" +
                            "发送请求时延 = " + (reqTime - connectionTime) + " ms\n" +
                            "首包时延 = " + (firstPackageTime-startTime) + " ms \n" +
                            "接收响应时延 = " + (endTime - firstPackageTime) + " ms\n" +
                            "加载时延 = " + loadingMillis + " ms\n" +
                            "视频大小 = " + formatFileSize(Double.valueOf(content_length1 == null ? "0" : content_length1)) + "\n" +
                            "速度高峰值 = "+formatTraffic(speedHightAndLow[0])+"\n"+
                            "速度低峰值 = "+formatTraffic(speedHightAndLow[1]==9999999999L?0:speedHightAndLow[1])+"\n"+
                            "平均加载速度 = "+formatTraffic(averageSpeed)+"\n"+
                            "卡顿次数 = "+ zkCount+"\n"+
                            "卡顿时长 = "+zkTime+ " ms \n" ;
                    Log.e(tag, result);
        } catch (IOException io) {
            io.printStackTrace();
        } catch (NoSuchAlgorithmException no) {
            no.printStackTrace();
        } catch (KeyManagementException ke) {
            ke.printStackTrace();
        }
        return vr;
    }

    /**
     * 普通文件下载测速
     * @param url
     * @param timeout
     */
    public static SpeedTestResult  downloadTestSpeed(String url,long  timeout) {
        return downloadTestSpeed(url,timeout,0);
    }

    /**
     * 普通文件下载测速
     * @param url
     * @param timeout
     * @param  count   302跳转次数  当最大值超过10 则下载失败
     */
    public static SpeedTestResult  downloadTestSpeed(String url,long  timeout,int count) {
        // timeout is in ms from startTime and caps the reading; 0 or less reads until
        // Content-Length bytes arrive or the stream ends.
        Log.e(tag, "普通文件下载测速");
        SpeedTestResult tr = new SpeedTestResult();
        // Declared outside the try so the catch block can close whatever was opened before a
        // failure.
        PrintWriter writer = null;
        Socket socket = null;
        InputStream in =null;
        // The speed starts at 0, so a test that fails or hits the redirect limit still reports a
        // value.
        tr.setDownloadSpeed(0);
        tr.setDownloadUrl(url);
        if(count >=10){
            Log.e(tag, "302跳转 --> 超过10次返回null");
            return tr;
        }
        InetAddress inetAddress = null;
        try {
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            //开始解析地址
            long  startTime = System.currentTimeMillis();
            tr.setStartTime(formatTime(startTime));
            //解析dns
            inetAddress = InetAddress.getByName(page.getServer());
            String dns = inetAddress.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            page.setDns(page.getServer(), inetAddress);
            long dnsTime = System.currentTimeMillis();
            tr.setDnsDelay(dnsTime - startTime);
            //获取服务器请求 socket
            socket =getSocket(inetAddress, page.getProtocl(), page.getPort());
            long connectionTime = System.currentTimeMillis();
            tr.setConnectDelay(connectionTime - dnsTime);
            if (socket.isConnected()) {
                writer = new PrintWriter(socket.getOutputStream(), true);
                //获取输出流，发送请求 header
                sendReqMsg("GET", writer, page.getPath(), page.getServer());
            }
            long reqTime = System.currentTimeMillis();
            tr.setSendRequestDelay(reqTime - connectionTime);
            int read_count = 0;

            in = socket.getInputStream();
            Header header = parseHeader(in); // 从输入流读取 header
            page.setHeader(header);
            long resTime = System.currentTimeMillis();    // 当header读完 说明读到图片字节流  即  TTFB
            tr.setFirstPackageDelay(resTime - startTime);
            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) { // 302网址跳转，递归获取真实地址
                String redicectUrl = header.getLocation(); //  302地址
                if (redicectUrl != null && redicectUrl.startsWith("//")) {
                    redicectUrl = page.getProtocl() + ":" + redicectUrl;
                }
                if (redicectUrl != null && redicectUrl.startsWith("http")) {
                    socket.close();
                    // The redirect target gets the full timeout again, because the recursive call
                    // takes a new startTime.
                    return downloadTestSpeed(redicectUrl,timeout,++count);
                } else if (redicectUrl != null && redicectUrl.startsWith("/")) { //   /videoplaylist.m3u8
                    sendReqMsg("GET", writer, redicectUrl, page.getServer());
                    header = parseHeader(in);
                    page.setHeader(header);
                }
            }
            byte[] buffer = new byte[1024 * 200];
                double read_totle_size = 0.0;
                if (header != null && header.getContentLength() != null && header.getContentLength().length() > 0) {    //有Content-Length
                    String content_length = header.getContentLength();
                    // A non-numeric Content-Length throws NumberFormatException here, and the
                    // outer catch records it in tr.
                    double fileLength = Double.valueOf(String.valueOf(content_length));
                    tr.setFileSize(Long.valueOf(content_length));
                    long[]  speeds = {0, 9999999999L};
                    try {
                        while ((read_count = in.read(buffer)) != -1) {

                            read_totle_size += read_count;
                            // dealTime is the elapsed ms since startTime, used both for the
                            // running rate and for the timeout check.
                            long  dealTime = System.currentTimeMillis()-startTime;
                            if(dealTime != 0){
                                long  roomSpeed = new BigDecimal((read_totle_size*1000.0)/dealTime).longValue();
                                speeds[0] = (roomSpeed >speeds[0] ?roomSpeed :speeds[0]);
                                speeds[1] = (roomSpeed <speeds[1] ?roomSpeed :speeds[1]);
                            }
                            if (fileLength == read_totle_size) {
                                break;
                            }
                            // Checked only after a read returns: with timeout 10,000 the loop
                            // stops at the first read that completes 10 s or more after startTime.
                            if(timeout>0 && dealTime >=timeout){
                                break;
                            }
                        }
                    }catch (Exception e){
                        // A read failure is recorded, and the partial totals below are still
                        // computed.
                        tr.setException(e.toString());
                        Log.e(tag, "=====测速过程中异常断开========>" +e.toString());
                        e.printStackTrace();
                    }
                    long  dealTime = System.currentTimeMillis()-startTime;
                    // The mean rate over all bytes read and the whole elapsed time, or 0 when no
                    // time has passed.
                    long averageSpeed = dealTime>0?new BigDecimal((read_totle_size*1000.0)/dealTime).longValue():0;

                    tr.setDownloadSize(formatTrafficNum(read_totle_size));
                    tr.setDownloadSpeed(formatTrafficNum(averageSpeed));
                    tr.setDownloadSpeedHight(formatTrafficNum(speeds[0]));
                    tr.setDownloadSpeedLow(formatTrafficNum(speeds[1]==9999999999L?0:speeds[1]));
                }

            writer.close();
            in.close();
            socket.close();

            long endTime = System.currentTimeMillis();
            tr.setReceiveResponseDelay(endTime-resTime);
            tr.setEndTime(formatTime(endTime));
            Log.e(tag, "---耗时--->"+(endTime - startTime));
            // Total time in seconds; 2,500 ms becomes 2.5.
            tr.setTotalTime(((float)(endTime - startTime)/1000));
            Log.e(tag, tr.toString());
        } catch (Exception e) {
            // Any failure, whether DNS, connect, TLS or header parsing, is recorded as text, and
            // then the streams opened so far are closed.
            tr.setException(e.toString());
            try {
                if(writer!=null){
                    writer.close();
                }
                if(in !=null){
                    in.close();
                }
                if(socket !=null){
                    socket.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
            e.printStackTrace();
        }
        return tr;
    }



    public static WebPageTestResult testHtml(String url) {
        return testHtml(url,0);
    }

    /**
     * Loads the page. For a text content type it parses the HTML and downloads the linked
     * stylesheets, scripts and images, and any other content is saved to a file. The page open
     * delay ends when the main body is read, and the first screen delay ends after all
     * sub-resources.
     */
    public  static WebPageTestResult  testHtml(String url, int count) {
        WebPageTestResult wr = new WebPageTestResult();
        wr.setUrl(url);
        if(count >=10){
            Log.e(tag, "302跳转 --> 超过10次返回null");
            return wr;
        }
        try {
            HtmlPage page = new HtmlPage(url);
            Log.e(tag, page.getUrl());
            long  startTime = System.currentTimeMillis();
            wr.setStartTime(formatTime(startTime));
            //开始解析地址
            InetAddress inetAddress = InetAddress.getByName(page.getServer());
            String dns = inetAddress.getHostAddress();
            Log.e(tag, "dns -->" + dns);
            page.setHost(dns);
            // The address is cached in page by server name, so downLoad reuses it for absolute
            // links to the same host.
            page.setDns(page.getServer(), inetAddress);
            long dnsTime = System.currentTimeMillis();
            wr.setDnsDelay(dnsTime - startTime);
            //获取服务器请求 socket
            OutputStream out = null;
            Socket socket =getSocket(inetAddress, page.getProtocl(), page.getPort());
            long connectionTime = System.currentTimeMillis();
            wr.setConnectDelay(connectionTime - dnsTime);
            PrintWriter writer = null;
            if (socket.isConnected()) {
                out = socket.getOutputStream();
                writer = new PrintWriter(out, true);
                //获取输出流，发送请求 header
                sendReqMsg("GET", writer, page.getPath(), page.getServer());
            }
            long reqTime = System.currentTimeMillis();
            wr.setSendRequestDelay(reqTime - connectionTime);
            InputStream in = socket.getInputStream();
            Header header = parseHeader(in); // 从输入流读取 header
            page.setHeader(header);
            long headerTime = System.currentTimeMillis();    // 当header读完 说明读到图片字节流  即  首包
            wr.setFirstPackageDelay(headerTime - startTime);

            if (header != null && header.getStatus() != null && header.getStatus().equals("302")) { // 302网址跳转，递归获取真实地址
                String redicectUrl = header.getLocation(); //  302地址
                if (redicectUrl != null && redicectUrl.startsWith("//")) {
                    redicectUrl = page.getProtocl() + ":" + redicectUrl;
                }
                if (redicectUrl != null && redicectUrl.startsWith("http")) {
                    socket.close();
                    return testHtml(redicectUrl,++count);
                } else if (redicectUrl != null && redicectUrl.startsWith("/")) { //   /videoplaylist.m3u8
                    // For a path-only redirect the new request is sent over the same connection,
                    // and the new response's header replaces the 302 one.
                    sendReqMsg("GET", writer, redicectUrl, page.getServer());
                    header = parseHeader(in);
                    page.setHeader(header);
                }
            }
            // When the response is chunked or has a Content-Length, recevResponse consumes exactly
            // its body, which leaves the connection ready for the requests downLoad sends on it.
            byte[] responseData = recevResponse(in, header); //接收数据
            page.setContent(responseData);
            Log.e(tag, "响应内容-->" + page.getContent());
            long resTime = System.currentTimeMillis();
            wr.setReceiveResponseDelay(resTime - headerTime);
            wr.setPageOpenDelay(resTime - startTime);
            // Only a Content-Type containing text/ is parsed as HTML; text/html; charset=utf-8
            // matches and application/json does not.
            if (header != null && header.getContentType() != null && header.getContentType().contains("text/")) {
                Document doc = Jsoup.parse(page.getContent());
                Elements linkElelment = doc.select("link");
                int length = linkElelment.size();
                for (int i = 0; i < length; i++) {
                    Element linkElement = linkElelment.get(i);
                    // Only link elements whose rel equals stylesheet, in any letter case, are
                    // fetched; icons and other link types are skipped.
                    if (linkElement.attr("rel").equalsIgnoreCase("stylesheet")) {
                        String link = linkElement.attr("href");
                        Log.e(tag, "Link.href=" + link);
                        // The main connection's writer and stream are passed so that relative
                        // links are fetched on that connection.
                        downLoad(page, link, writer, in);
                    }
                }
                Elements scriptElement = doc.select("script");
                for (int i = 0, le = scriptElement.size(); i < le; i++) {
                    Element scriptEle = scriptElement.get(i);
                    String link = scriptEle.attr("src");
                    if (link != null && link.trim().length() > 0) {
                        Log.e(tag, "script.src=" + link);
                        downLoad(page, link, writer, in);
                    }
                }
                Elements imgElement = doc.select("img");
                for (int i = 0, le = imgElement.size(); i < le; i++) {
                    Element imgEle = imgElement.get(i);
                    String link = imgEle.attr("src");
                    // src and data-src are checked separately, and each non-blank one triggers its
                    // own download.
                    String link1 = imgEle.attr("data-src");
                    if (link != null && link.trim().length() > 0) {
                        Log.e(tag, "img.src=" + link);
                        downLoad(page, link, writer, in);
                    }
                    if (link1 != null && link1.trim().length() > 0) {
                        Log.e(tag, "img.data-src=" + link1);
                        downLoad(page, link1, writer, in);
                    }
                }
                //pic
                Elements picElement = doc.select("pic");
                for (int i = 0, le = picElement.size(); i < le; i++) {
                    Element pic = picElement.get(i);
                    String pict = pic.text();
                    if (pict != null && pict.trim().length() > 0) {
                        Log.e(tag, "img.pic=" + pict);
                        downLoad(page, pict, writer, in);
                    }
                }
            } else { //图片  视频  音频  文件
                // getByteContent holds the body that was set on page after recevResponse.
                Log.writeToFile(page.getByteContent(), page.getFileName());
            }
            writer.close();
            in.close();
            socket.close();
             long endTime = System.currentTimeMillis();
            wr.setEndTime(formatTime(endTime));
            // The first screen delay spans everything up to closing the sockets, including every
            // sub-resource download.
            wr.setFirstScreenDelay(endTime - startTime);
            String result = url+"\n";
            result += "开始时间: "+formatTime(startTime)+"\n";
            result += "结束时间: "+formatTime(endTime)+"\n";
                    result +=  "DNS解析时延 = " + (dnsTime - startTime) + " ms\n" +
                    "建立链接时延 = " + (connectionTime - dnsTime) + " ms\n" +
                    "发送请求时延 = " + (reqTime - connectionTime) + " ms\n" +
                    "接收响应时延 = " + (resTime - reqTime) + " ms\n" +
                    "首包时延 = " + (reqTime - startTime) + " ms\n" +
                    "页面打开时延 = " + (resTime - startTime) + " ms\n"+
                            "首屏时延 = " + (endTime - startTime) + " ms\n";

            Log.e(tag, result);

        } catch (IOException io) {
            io.printStackTrace();
        } catch (NoSuchAlgorithmException no) {
            no.printStackTrace();
        } catch (KeyManagementException ke) {
            ke.printStackTrace();
        }
        return wr;
    }

    /**
     * Fetches one sub-resource and saves it under the file name HtmlPage derives from the link.
     * Relative links reuse the page's open connection, so each of their responses must be read
     * completely before the next request; absolute links get a connection of their own. Errors are
     * printed and swallowed, so one failed resource does not stop the page test.
     */
    private static void downLoad(HtmlPage page, String link, PrintWriter writer, InputStream in) {
       Log.e(tag, "原始下载地址: " + link);
        try {
            HtmlPage cssOrJs;
            // A link starting with "//" gets the page's scheme prefixed and then falls through to
            // the absolute branch below. A link starting with "/" is sent as is. Any other
            // relative link is requested from the page's directory on the page's server.
            if (!link.startsWith("http")) {
                if (link.startsWith("//")) {
                    link = page.getProtocl() + ":" + link;
                    Log.e(tag, "url = " + link);
                } else {
                    if (link.startsWith("/")) {
                         sendReqMsg("GET", writer, link, page.getServer());
                        Header   header = parseHeader(in);
                        byte[] b = recevResponse(in, header);
                        // In this branch the HtmlPage is used only to derive the file name.
                        cssOrJs = new HtmlPage(link);
                        Log.e(tag, "download success !");
                         if(Log.writeToFile(b, cssOrJs.getFileName())){
                            Log.e(tag, "save success !");
                        }else{
                            Log.e(tag, "save success !");
                        }
                        return ;
                    }
                    else { //www.baidu.com/1.jpg
                         // Example: page path /news/index.html with link img/a.png requests
                         // /news/img/a.png.
                         sendReqMsg("GET", writer, (page.getPath().substring(0, page.getPath().lastIndexOf("/") + 1) + link), page.getServer());
                        Header   header = parseHeader(in);
                        byte[] b = recevResponse(in, header);
                        cssOrJs = new HtmlPage(link);
                        Log.e(tag, "download success !");
                        if(Log.writeToFile(b, cssOrJs.getFileName())){
                            Log.e(tag, "save success !");
                        }else{
                            Log.e(tag, "save success !");
                        }
                        return ;
                    }
                }
            }
            if (link.startsWith("http")) {
                cssOrJs = new HtmlPage(link);
                Log.e(tag, "page.getServer() = " + cssOrJs.getServer());
                // Reuses an address already resolved for this server during this page test;
                // otherwise it resolves the name and caches it.
                InetAddress inetAddress = page.getDns(cssOrJs.getServer());
                if (inetAddress == null) {
                    inetAddress = InetAddress.getByName(cssOrJs.getServer());
                    page.setDns(cssOrJs.getServer(), inetAddress);
                    String dns = inetAddress.getHostAddress();
                    Log.e(tag, "dns ====-->" + dns);
                }
                Socket socket = getSocket(inetAddress, cssOrJs.getProtocl(), cssOrJs.getPort());
                PrintWriter resWriter = null;
                if (socket.isConnected()) {
                    resWriter = new PrintWriter(socket.getOutputStream(), true);
                    InputStream resIn = socket.getInputStream();  //新连接使用自己的输入流
                    sendReqMsg("GET", resWriter, cssOrJs.getPath(), cssOrJs.getServer());
                    Log.e(tag, "socket.isConnected()=" + socket.isConnected());
                    Header   header = parseHeader(resIn);
                    byte[] b = recevResponse(resIn, header);
                    Log.e(tag, "download success !");
                    Log.writeToFile(b, cssOrJs.getFileName());
                }
                if (resWriter != null) {
                    resWriter.close();
                }
                // This socket is closed after each resource, so absolute links never share a
                // connection.
                socket.close();
            }
        }catch (NoSuchAlgorithmException no) {
            no.printStackTrace();
        }catch (UnknownHostException no) {
            no.printStackTrace();
        } catch (KeyManagementException ke) {
            ke.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Returns a connected socket: TLS when the scheme is exactly https, plain TCP for anything
     * else. Both kinds use SOCKET_TIME_OUT for the connect and for reads.
     */
    private static Socket getSocket(InetAddress inetAddress, String protoc, int port) throws KeyManagementException,
            NoSuchAlgorithmException, IOException {
        Socket socket = null;
        if ("https".equals(protoc)) {
            socket = getHttpsSocket(inetAddress, port);
        } else {
             socket = new Socket();
            // Set before connect, since SO_REUSEADDR only takes effect on a socket that is not yet
            // bound.
            socket.setReuseAddress(true);
            // Connecting to the literal address avoids a second DNS lookup, so the connect delay
            // excludes name resolution.
            SocketAddress dest = new InetSocketAddress(inetAddress.getHostAddress(), port);
            socket.connect(dest, SOCKET_TIME_OUT);
            socket.setSoTimeout(SOCKET_TIME_OUT);
        }
        return socket;
    }

    /**
     * Connects TCP first under the connect timeout, then layers TLS on that socket, performs the
     * handshake and checks the host name. A failed check closes the socket and throws
     * SSLPeerUnverifiedException, an IOException that callers handle like other I/O errors.
     */
    private static Socket getHttpsSocket(InetAddress inetAddress, int port) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // Null arguments select the default key managers, trust managers and random source, so the
        // server certificate is checked against the platform's default trust store.
        sslContext.init(null, null, null);
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        //创建Socket
        Socket plain = new Socket();
        plain.setReuseAddress(true);
        SocketAddress dest = new InetSocketAddress(inetAddress.getHostAddress(), port);
        plain.connect(dest, SOCKET_TIME_OUT);
        plain.setSoTimeout(SOCKET_TIME_OUT);
        // For an address obtained with getByName on a host name, getHostName returns that name
        // without a reverse lookup; it is the peer host given to the TLS layer and the name that
        // is verified.
        String host = inetAddress.getHostName();
        // autoClose is true, so closing the returned SSL socket also closes plain.
        SSLSocket socket = (SSLSocket) ssf.createSocket(plain, host, port, true);
        socket.setSoTimeout(SOCKET_TIME_OUT);
        // The handshake is started explicitly, so a TLS failure shows up here, inside the connect
        // timing, and not on the first write.
        socket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
        return socket;
    }

    /**
     * 构造 GET 请求头并发送
     * @param methond  仅用于日志
     * @param pw
     * @param path
     * @param domain
     */
    private static void sendReqMsg(String methond, PrintWriter pw, String path, String domain) {
        // 构造请求信息，并发送
        Log.e(tag, "mathed="+methond+"   path="+path+"   domain="+domain);
        // Each header line ends in CRLF, and the blank line added at the end closes the request
        // header.
        StringBuilder sb = new StringBuilder();
        sb.append("GET").append(" ").append(path).append(" HTTP/1.1").append("\r\n");
        sb.append("Host: ").append(domain).append("\r\n");
        sb.append("Accept: text/html,text/css,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8,alipay/un;q=0.1").append("\r\n");
        // Advertises gzip only, the one encoding recevResponse decompresses.
        sb.append("Accept-Encoding: gzip").append("\r\n");
        sb.append("Accept-Language: zh-CN,en-US;q=0.8").append("\r\n");
        sb.append("Cache-Control: no-cache").append("\r\n");
        // Keep-alive lets testHtml and downLoad send more requests on the same connection once a
        // response has been read completely.
        sb.append("Connection: keep-alive").append("\r\n");
        sb.append("User-Agent: Mozilla/5.0(Linux;Android 7.0; MHA-AL00 Build/HUAWEIMHA-AL100) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        sb.append("\r\n").append("\r\n");
        pw.println(sb.toString());
        // Flushing sends the request before the caller takes reqTime.
        pw.flush();
    }

    /**
     * Reads one byte at a time so that no body byte past the header's blank line is consumed; a
     * buffered read would swallow the start of the body. Lines keep their CRLF, and reading stops
     * at the first line equal to CRLF after at least one other line, or at end of stream.
     */
    private static Header  parseHeader(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        String str;
        List<String> titles = new ArrayList<String>();
        while ((b = in.read()) != -1) {
            out.write(b);
            if ('\n' == b) { //读到一行，包含结尾的\n
                // Decoded with the platform default charset.
                str = new String(out.toByteArray());
                Log.e(tag, "titles.size = "+titles.size()+"   Header---->" + str.trim());
                titles.add(str);
                out.reset();
                // A blank first line does not end the header, because the size would be 1; that
                // line is then taken as the status line.
                if (titles.size() >= 2 && str.equals("\r\n")) {  // 空行表示响应头结束
                    Log.e(tag, "Header 读取结束");
                    break;
                }
            }
        }
        // If the stream closes before any complete line, the list is empty and the header is null.
        return parseHeader(titles);
    }

    private static Header   parseHeader(List<String> titles) {
        Header header = null;
        if (titles != null && titles.size() > 0) {
            header = new Header();
            String protocol = titles.get(0);
            if (protocol != null && protocol.trim().length() > 0) {
                String[] tmp = protocol.split(" ");
                if (tmp != null && tmp.length >= 2) {
                    header.setHeader("protocol", tmp[0].trim());
                    header.setHeader("status", tmp[1].trim());
                }
            }
            // Removes the status line from the caller's list before the field loop.
            titles.remove(0);
            for (String title : titles) {
                // Empty strings, the blank terminator and lines without a colon are skipped; keys
                // and values are trimmed, which drops surrounding spaces and the CRLF.
                if (!title.equals("") && !title.equals("\r\n") && title.contains(":")) {
                    String key = title.substring(0, title.indexOf(":"));
                    String value = title.substring(title.indexOf(":") + 1);
                    header.setHeader(key.trim(), value.trim());
                }
            }
        }
        return header;
    }

    /**
     * Chunked bodies are decoded. Otherwise the body is read up to Content-Length bytes or, with
     * no Content-Length, until the server closes the connection. Gzip content is decompressed only
     * after all bytes are collected.
     */
    private static byte[] recevResponse(InputStream in, Header header) throws IOException {
        String length = null;
        int len = 0;
        byte[] read = new byte[1024 * 200];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a null header both encodings are empty, so the body is read raw until the stream
        // ends.
        String transEncod = (header == null ? "" : header.getTransferEncoding());
        String cEncod = (header == null ? "" : header.getContentEncoding());  //gzip
        Log.e(tag, "Transfer-Encoding---->" + transEncod);
        Log.e(tag, "Content-Encoding----->" + cEncod );
        // Compared exactly, so a Transfer-Encoding that lists several codings is not treated as
        // chunked.
        if (transEncod != null && "chunked".equals(transEncod)) {
            out = parseChunk(in);
        } else {
            length = (header == null ? null : header.getContentLength());
            if (length != null && length.length() > 0) {
                // Integer.valueOf throws NumberFormatException for a non-numeric value, and it is
                // not caught in this method.
                int len1 = Integer.valueOf(String.valueOf(length));
                // A Content-Length of 0 reads nothing and returns an empty array, leaving the
                // stream at the next response.
                if (len1 > 0) {
                    int rl;
                    int countSize = 0;
                    while ((rl = in.read(read)) != -1) {
                        out.write(read, 0, rl);
                        countSize += rl;
                        // Stops once exactly len1 bytes have been read, so the keep-alive
                        // connection is not read until its timeout.
                        if (len1 == countSize) {
                            break;
                        }
                    }
                }
            } else {
                // Without a length the body ends only at end of stream, so this waits for the
                // server to close or for the read timeout to throw.
                while ((len = in.read(read)) != -1) {
                    out.write(read, 0, len);
                }
            }
        }
        byte[] resData = out.toByteArray();
        // Decompression runs only after every byte has been collected, and only when
        // Content-Encoding is exactly gzip.
        return "gzip".equals(cEncod) ? ungzip(resData) : resData;
    }

    /**
     * Wraps the recursive decoder. On an exception the bytes decoded so far are kept, because the
     * recursion writes into this same stream.
     */
    private static ByteArrayOutputStream parseChunk(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out = parseChunk(out, in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

//chunk表示方式
//十六进制长度
//CRLF        :回车换行（13、10两个ascii码的字符）
//Chunk       :数据块
//CRLF
//0
//CRLF
//每个数据块前的长度值是此chunk的长度，不包括CRLF。最后一个长度为0的数据块表示结束。
    private static ByteArrayOutputStream parseChunk(ByteArrayOutputStream out, InputStream in) throws IOException {
        // Reads the chunk-size line, decodes it as hex, copies that many bytes and recurses for
        // the next chunk. The CRLF after each chunk's data is read next as an empty line, which
        // the empty-line check skips by recursing.
        int trunk_len;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int read_count;
        while ((read_count = in.read()) != -1) {
            // CR is dropped and LF ends the line, so lines ending in CRLF or in a bare LF are both
            // accepted.
            if ('\r' == read_count)
                continue;
            if ('\n' == read_count)
                break;
            buf.write(read_count);
        }
        String str_trunk_len = new String(buf.toByteArray());
        str_trunk_len = str_trunk_len.trim();
        // An empty line at the end of the stream means the server closed before the last chunk.
        if ("".equals(str_trunk_len))
            return read_count == -1 ? out : parseChunk(out, in);
        // The size is hex: 1a gives 26 bytes and 400 gives 1024.
        trunk_len = Integer.parseInt(str_trunk_len, 16);
        // A zero-size chunk ends the body; any trailer lines and the final CRLF after it are not
        // read here.
        if (trunk_len == 0) {
            return out;
        }
        for (int i = 0; i < trunk_len; i++) {
            // Copies byte by byte, so exactly trunk_len bytes are taken from the stream.
            out.write(in.read());
        }
        return parseChunk(out, in);
    }

    /**
     * Decompresses a complete gzip body in memory, 1 KB at a time; data not in gzip format makes
     * the GZIPInputStream constructor throw a ZipException, which is an IOException.
     */
    private static byte[] ungzip(byte[] data) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        GZIPInputStream gunzip = new GZIPInputStream(in);
        BufferedInputStream gi = new BufferedInputStream(gunzip);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = gi.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
    /**
     * Creates a new SimpleDateFormat on each call, because that class must not be shared across
     * threads; the output ends with milliseconds after a space.
     */
    private static String formatTime(long time){
       return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date(time));
    }
}
