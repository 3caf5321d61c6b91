package com.obletor.core.netcomm;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Finds the IPv4 address of this machine on its local network, or the loopback address when there is none.
 * The returned address carries its literal IP as host name, so {@code getHostName()} does no reverse lookup.
 */
public class LocalIpLocator {

    private static final byte[] LOOPBACK = {127, 0, 0, 1};

    public InetAddress determineLocalIp() throws SocketException, UnknownHostException {
        // Only interfaces that are up and not loopback, point-to-point or virtual; then IPv4
        // addresses that are neither loopback nor link-local (169.254.x.x).
        List<InetAddress> candidates = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                .filter(LocalIpLocator::isUsable)
                .flatMap(networkInterface -> Collections.list(networkInterface.getInetAddresses()).stream())
                .filter(address -> address instanceof Inet4Address)
                .filter(address -> !address.isLoopbackAddress() && !address.isLinkLocalAddress())
                .toList();

        // A site-local (private range) address wins; otherwise the first candidate in interface
        // enumeration order.
        Optional<InetAddress> localAddress = candidates.stream()
                .filter(InetAddress::isSiteLocalAddress)
                .findFirst()
                .or(() -> candidates.stream().findFirst());

        byte[] address = localAddress.map(InetAddress::getAddress).orElse(LOOPBACK);
        // The inner call only formats the bytes as a dotted literal, such as 127.0.0.1.
        return InetAddress.getByAddress(InetAddress.getByAddress(address).getHostAddress(), address);
    }

    private static boolean isUsable(NetworkInterface networkInterface) {
        try {
            return networkInterface.isUp()
                    && !networkInterface.isLoopback()
                    && !networkInterface.isPointToPoint()
                    && !networkInterface.isVirtual();
        } catch (SocketException e) {
            // An interface whose state can't be read is skipped rather than ending the search.
            return false;
        }
    }
}
