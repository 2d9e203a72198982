/*
 * Wraps one InetAddress, fixed at construction, so printing or concatenating it yields the IP text
 * without the host name.
 */
package net;

import java.net.InetAddress;

/**
 * One address a host name resolved to; toString() gives the IP text.
 */
public class HostAddress {
    private final InetAddress address;

    public HostAddress(InetAddress address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return address.getHostAddress();
    }
}
