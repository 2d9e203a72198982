/*
 * Records the addresses that the app's OkHttp client resolves for each host. RecordingDns wraps
 * the client's Dns and writes each non-empty lookup into a shared static map, which getHostIpMap
 * exposes directly. The map is concurrent because lookups can run on several request threads at
 * once.
 */
package app.ui.net;

import android.support.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.HostAddress;
import okhttp3.Dns;

/**
 * The addresses each host name last resolved to through the app's HTTP client.
 */
public class HostIpCache {
    private static final Map<String, List<HostAddress>> hostIpMap = new ConcurrentHashMap<>();

    public static Map<String, List<HostAddress>> getHostIpMap() {
        // Returns the live map, not a copy, so readers see later lookups.
        return hostIpMap;
    }

    /**
     * Wraps the client's own Dns and records every successful lookup under its host name.
     */
    public static class RecordingDns implements Dns {
        private final Dns dns;

        public RecordingDns(Dns dns) {
            this.dns = dns;
        }

        @NonNull
        @Override
        public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
            // A failed lookup throws here and leaves any earlier entry for the host untouched.
            List<InetAddress> addresses = dns.lookup(hostname);
            List<HostAddress> hostAddresses = new ArrayList<>();
            for (InetAddress address : addresses) {
                hostAddresses.add(new HostAddress(address));
            }
            if (!hostAddresses.isEmpty()) {
                // Replaces the host's previous list as a whole; an empty result never overwrites
                // it.
                hostIpMap.put(hostname, hostAddresses);
            }
            return addresses;
        }
    }
}
