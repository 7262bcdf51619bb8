/*
 * Finds this machine's IPv4 address and MAC address. Both methods walk the network interfaces in
 * the order the platform reports them, skip loopback, virtual and down interfaces, and return from
 * the first interface that yields a value. Neither method throws: no match, or any exception,
 * gives "", and the exception's stack trace is printed.
 */
package com.symetor.sdk.aes.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Description: 本机信息获取工具类
 * @ProjectName: sdk
 * @Package: com.symetor.sdk.aes.utils
 */
public class LocalAddressUtil {

    /**
     * 本工具类日志记录
     */
    private static Log log = LogFactory.getLog(LocalAddressUtil.class);

    /**
     * 获取本机IP
     *
     * @return
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            InetAddress address;
            while (allNetInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = allNetInterfaces
                        .nextElement();
                // Only interfaces that are up and neither loopback nor virtual are considered.
                if (netInterface.isLoopback() || netInterface.isVirtual()
                        || !netInterface.isUp()) {
                    continue;
                } else {
                    Enumeration<InetAddress> iPAddresses = netInterface
                            .getInetAddresses();
                    while (iPAddresses.hasMoreElements()) {
                        address = iPAddresses.nextElement();
                        // IPv6 addresses are passed over. The first IPv4 address of the first
                        // qualifying interface wins, so on multi-homed hosts the result depends on
                        // enumeration order.
                        if (address != null && address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取本机MAC
     *
     * @return
     */
    public static String getMacAddress() {
        try {
            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (allNetInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = allNetInterfaces
                        .nextElement();
                if (netInterface.isLoopback() || netInterface.isVirtual()
                        || !netInterface.isUp()) {
                    continue;
                } else {
                    byte[] mac = netInterface.getHardwareAddress();
                    // Interfaces with no hardware address return null and are skipped. An empty
                    // array leaves sb empty, so the loop moves on to the next interface.
                    if (mac != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < mac.length; i++) {
                            // Each byte becomes two uppercase hex digits, with negative bytes
                            // formatted as unsigned, joined by '-'; {0x0A, (byte)0xFF} gives
                            // "0A-FF".
                            sb.append(String.format("%02X%s", mac[i],
                                    (i < mac.length - 1) ? "-" : ""));
                        }
                        if (sb.length() > 0) {
                            return sb.toString();
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
