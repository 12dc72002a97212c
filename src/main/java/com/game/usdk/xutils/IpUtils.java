/*
 * Finds the device's local IPv4 address by walking the network interfaces.
 */
package com.game.usdk.xutils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtils {
    // The first IPv4 address that is not loopback, or empty text
    public static String getIpAddressString() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped, and the first match in the system's
                    // interface order wins, so with several networks up any one of them may be
                    // returned.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null interface list, also ends in empty text.
            e.printStackTrace();
        }
        return "";
    }
}
