/* Stand-in for CSF's com.ai.aif.csf.zookeeper.client.URL (not served by any registry): a provider host. */
package com.ai.aif.csf.zookeeper.client;

public class URL {

    private final String ip;

    private final int port;

    public URL(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
