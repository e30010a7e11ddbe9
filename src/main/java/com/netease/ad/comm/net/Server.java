package com.netease.ad.comm.net;

/**
 * A proxy server of an APN: address and port.
 */
public class Server {

    private final String address;
    private final String port;

    public Server(String address, String port) {
        this.address = address;
        this.port = port;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }
}
