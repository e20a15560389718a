package com.net.test.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

/** What the library reports about the device and its network, each read from the API that holds it. */
public class DeviceInfoUtils {
    private static final String TAG = "DeviceInfoUtils";
    /** traceRoute gives up after this many hops. */
    private static final int MAX_HOPS = 30;

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The first IPv4 address of an interface that is up and not the loopback, or null. */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces come in the order the system lists them. With two networks up, the
            // address is the first one listed, not necessarily the active one.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over, so an interface with only IPv6 yields
                    // nothing and the search goes on.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "getLocalIpAddress: " + e);
        }
        return null;
    }

    /** The DNS servers of the active network, separated by spaces; "" when none are known. */
    public static String getDNS(Context context) {
        ConnectivityManager cm = connectivity(context);
        LinkProperties properties = null;
        // getActiveNetwork exists only from API 23. Older versions take the first connected
        // network instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            // With no active network, properties stays null and the result is "".
            properties = network == null ? null : cm.getLinkProperties(network);
        } else {
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo info = cm.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    properties = cm.getLinkProperties(network);
                    break;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        if (properties != null) {
            for (InetAddress server : properties.getDnsServers()) {
                sb.append(server.getHostAddress()).append(" ");
            }
        }
        // trim drops the space after the last server. With no servers the result is "".
        return sb.toString().trim();
    }

    /** Every address the host name resolves to, separated by spaces; null when it doesn't resolve. */
    public static String parseDoman(String domain) {
        try {
            StringBuilder sb = new StringBuilder();
            // A literal address comes back without a lookup. A name may give several addresses,
            // IPv4 and IPv6 mixed.
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                sb.append(address.getHostAddress()).append(" ");
            }
            return sb.toString().trim();
        } catch (UnknownHostException e) {
            Log.e(TAG, "parseDoman " + domain + ": " + e);
            return null;
        }
    }

    /**
     * Sends one ping with TTL 1, 2, 3 ... up to MAX_HOPS, each answered by the hop where it ran out
     * or, at last, by the address itself. Gives one line per hop, "ttl  address", with "*" for a
     * hop that did not answer within a second.
     */
    public static String traceRoute(Context context, String ip) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                // The command is passed as an array, so ip reaches ping as a single argument. -c 1
                // sends one packet, -W 1 waits one second and -t sets the TTL.
                Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1",
                        "-t", String.valueOf(ttl), ip});
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String hop = null;
                boolean reached = false;
                String line;
                while ((line = reader.readLine()) != null) {
                    int from = line.indexOf("from ");
                    if (from < 0) {
                        from = line.indexOf("From ");
                    }
                    // Only the first line that names a sender counts. Later lines of the same run
                    // are read and ignored.
                    if (hop == null && from >= 0) {
                        // "64 bytes from 1.2.3.4: icmp_seq=1 ..." when the address answered,
                        // "From 10.0.0.1 icmp_seq=1 Time to live exceeded" from a hop on the way.
                        reached = line.contains("bytes from");
                        hop = hopAddress(line.substring(from + "from ".length()));
                    }
                }
                // All output is read before waitFor, so ping can't block on a full pipe while this
                // thread waits for it.
                reader.close();
                p.waitFor();
                p.destroy();
                sb.append(ttl).append("  ").append(hop == null ? "*" : hop).append("\n");
                // Every hop runs unless the address answers. An unreachable host therefore costs
                // up to 30 one-second waits.
                if (reached) {
                    break;
                }
            }
        } catch (IOException e) {
            // On failure the hops found so far are returned.
            Log.e(TAG, "traceRoute: " + e);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller still sees it. The hops found so far
            // are returned.
            Thread.currentThread().interrupt();
        }
        return sb.toString();
    }

    /** The address at the start of "host (1.2.3.4): ...", "1.2.3.4: ..." or "1.2.3.4 icmp_seq...". */
    private static String hopAddress(String rest) {
        int open = rest.indexOf('(');
        int space = rest.indexOf(' ');
        if (open >= 0 && (space < 0 || space == open - 1)) {
            int close = rest.indexOf(')', open);
            if (close > open) {
                return rest.substring(open + 1, close);
            }
        }
        String token = space < 0 ? rest : rest.substring(0, space);
        return token.endsWith(":") ? token.substring(0, token.length() - 1) : token;
    }

    public static String getOperator(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    /** The country of the network the device is on, else of its SIM; null when neither is known. */
    public static String getISOCode(Context context) {
        TelephonyManager tm = telephony(context);
        String iso = tm.getNetworkCountryIso();
        if (iso == null || iso.length() == 0) {
            iso = tm.getSimCountryIso();
        }
        return (iso == null || iso.length() == 0) ? null : iso;
    }

    /** The mobile country code: the first three digits of the network operator. */
    public static String getMCC(Context context) {
        String operator = telephony(context).getNetworkOperator();
        // Operator "12345" gives "123". Fewer than three digits give "".
        return (operator != null && operator.length() >= 3) ? operator.substring(0, 3) : "";
    }

    /** The mobile network code: the digits of the network operator after the country code. */
    public static String getMNC(Context context) {
        String operator = telephony(context).getNetworkOperator();
        // "12345" gives "45", and a three-digit network code is kept whole. Three digits or fewer
        // give "".
        return (operator != null && operator.length() > 3) ? operator.substring(3) : "";
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * The share of CPU time not spent idle over about a third of a second, in percent with two
     * decimals, from two readings of /proc/stat; -1 when /proc/stat can't be read.
     */
    public static float getTotalCpuRate() {
        try {
            long[] first = readCpuTimes();
            // Takes two readings about 360 ms apart, holding the caller's thread for that time.
            Thread.sleep(360);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            // Unchanged counters would divide by zero, so they read as 0%.
            if (total <= 0) {
                return 0;
            }
            // Rounds to two decimals. Total 1000 and idle 250 give 750 * 10000 / 1000 = 7500, so
            // 75.0.
            return Math.round((total - idle) * 10000f / total) / 100f;
        } catch (IOException e) {
            Log.e(TAG, "getTotalCpuRate: " + e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /**
     * The total and the idle time of all CPUs from the first line of /proc/stat: "cpu user nice
     * system idle iowait irq softirq steal ...", where idle and iowait count as idle.
     */
    private static long[] readCpuTimes() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
        try {
            String line = reader.readLine();
            if (line == null || !line.startsWith("cpu")) {
                throw new IOException("no cpu line in /proc/stat");
            }
            String[] fields = line.trim().split("\\s+");
            long total = 0;
            // Sums user through steal (fields 1 to 8). Fields after steal are left out of the
            // total.
            for (int i = 1; i < fields.length && i <= 8; i++) {
                total += Long.parseLong(fields[i]);
            }
            // fields[4] is idle and fields[5] is iowait. A line without iowait counts idle alone.
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            return new long[]{total, idle};
        } finally {
            reader.close();
        }
    }

    /** The share of memory in use, as "75%"; "" when the total is not known. */
    public static String getUsedPercentValue(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return "";
        }
        // Multiplies before dividing, then truncates. 3000 of 4000 in use gives 300000 / 4000 =
        // 75, so "75%".
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem) + "%";
    }

    /** "none", "wifi", "2G", "3G", "4G", "5G", or the type name of another kind of network. */
    public static String getCurrentNetworkType(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Subtypes not listed, including unknown ones, fall through to the type name.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    break;
            }
        }
        // Also reached by mobile subtypes not matched above, giving that network's type name.
        return info.getTypeName();
    }

    /** The IMEI; "" when the app may not read it. */
    public static String getIMEI(Context context) {
        TelephonyManager tm = telephony(context);
        try {
            // getImei exists only from API 26. Older versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getImei();
            }
            return tm.getDeviceId();
        } catch (SecurityException e) {
            Log.e(TAG, "getIMEI: " + e);
            return "";
        }
    }

    /**
     * The hardware address of wlan0, else of the first other interface that has one, as
     * "AA:BB:CC:DD:EE:FF"; "" when none is found.
     */
    public static String getMacAddr(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String first = null;
            for (NetworkInterface ni : interfaces) {
                byte[] mac = ni.getHardwareAddress();
                // Skips loopback interfaces and those without a hardware address.
                if (ni.isLoopback() || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // "%02X" gives two upper-case digits even for a negative byte: -1 becomes FF,
                    // 10 becomes 0A.
                    sb.append(String.format("%02X", b));
                }
                // wlan0 wins at once. Otherwise the first interface seen is kept.
                if ("wlan0".equalsIgnoreCase(ni.getName())) {
                    return sb.toString();
                }
                if (first == null) {
                    first = sb.toString();
                }
            }
            return first == null ? "" : first;
        } catch (SocketException e) {
            Log.e(TAG, "getMacAddr: " + e);
            return "";
        }
    }
}
