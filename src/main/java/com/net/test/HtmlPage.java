/*
 * Splits a URL string into protocol, port, server, path and a short file name, and getUrl rebuilds
 * a URL from those parts. It also carries fetched page bytes, a Header and a host-to-InetAddress
 * map that callers fill. The constructor reads the port from the raw string first, then strips the
 * scheme and cuts the host from the path. getip sets isIP whenever the host part holds a colon,
 * and that makes getUrl write the port back.
 */
package com.net.test;

import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HtmlPage {
    private String protocl = "http";
    private String host;
    private int port = 80;
    private String path = "/";
    private String charset = "UTF-8";
    /**
     * Set by getip when the host part carries a colon and never cleared; getUrl uses it to decide
     * whether to append the port.
     */
    private boolean isIP = false;
    private Map<String, InetAddress> dns = new HashMap<String, InetAddress>();

    private byte[] content;
    private String server;
    private String fileName;

    private Header header;

    public HtmlPage() {

    }

    public HtmlPage(String url) {
        super();
        // Must run before the scheme is stripped, since splitPort skips the first seven characters
        // to get past the scheme's colon.
        port = splitPort(url);
        if (url.startsWith("http://")) {
            this.protocl = "http";
            url = url.substring(url.indexOf("http://") + "http://".length());
        } else if (url.startsWith("https://")) {
            this.protocl = "https";
            url = url.substring(url.indexOf("https://") + "https://".length());
        }

        int index = url.indexOf("/");

        if (index != -1) {
            // http://www.baidu.com/
            server = url.substring(0, index);
            String temp = getip(server);
            server = (temp == null ? server : temp);// ip;

            path = url.substring(index);

            // Takes the text after the last slash, so a path ending in "/" gives an empty name.
            fileName = path.substring(path.lastIndexOf("/") + 1);
            // Longer names keep only their last 25 characters.
            if (fileName.length() > 25) {
                fileName = fileName.substring(fileName.length() - 25);
            }
        } else {
            // http://www.baidu.com
            //判断是不是IP
            String temp = getip(url);
            server = (temp == null ? url : temp);// ip;
            // With no path, the name is the whole host part, port included, and path keeps its
            // default "/".
            fileName = url;
        }
    }

    /**
     * Returns the number between the colon after the host and the next slash. When there is no
     * such number, or it does not parse, it returns the scheme default.
     */
    private int splitPort(String url) {
        int port = -1;
        int index = url.indexOf(":", "http://".length());
        if (index > 0) {
            String portStr = null;
            int index2 = url.indexOf("/", index);
            if (index2 > 0) {
                portStr = url.substring(index + 1, index2);
            } else if (url.indexOf("/", "https://".length()) < 0) {
                // No path after the host, as in http://host:8080: the port runs to the end.
                portStr = url.substring(index + 1);
            }
            // A non-numeric port prints the stack trace and falls through to the default: 443 for
            // https, 80 otherwise.
            try {
                if (portStr != null && portStr.length() > 0) {
                    port = Integer.parseInt(portStr);
                    return port;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (url.startsWith("http://")) {
            port = 80;
        } else if (url.startsWith("https://")) {
            port = 443;
        } else {
            port = 80;
        }
        return port;
    }

    /**
     * Returns the host part before its first colon, or null when there is no colon; as a side
     * effect, a colon marks the page as isIP.
     */
    public String getip(String hostAndPort) {
        String ip = null;
        if (hostAndPort.contains(":")) {
            isIP = true;
            ip = hostAndPort.substring(0, hostAndPort.indexOf(":"));
        }
        return ip;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDns(String serverName, InetAddress ipAddress) {
        dns.put(serverName, ipAddress);
    }

    public InetAddress getDns(String serverName) {
        return dns.get(serverName);
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getContent() {
        // Decodes with the charset field, and throws if no content was set.
        return new String(content, Charset.forName(charset));
    }

    public byte[] getByteContent() {
        return this.content;
    }

    public String getUrl() {
        if (isIP) {
            return protocl.toLowerCase() + "://" + server + ":" + port + path;
        } else {
            return protocl.toLowerCase() + "://" + server + path;
        }
    }

    public String getProtocl() {
        return protocl;
    }

    public void setProtocl(String protocl) {
        this.protocl = protocl;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
