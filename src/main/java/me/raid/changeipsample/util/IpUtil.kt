/*
 * Reads and changes interface addresses by running the ip tool through the shared shell helper,
 * turning its one-line-per-address output into interface and address pairs.
 */
package me.raid.changeipsample.util

import java.net.InetAddress

object IpUtil {
    data class IpAddressInfo(val interfaceName: String, val address: String)

    // Parses lines of `ip -o addr show` such as "2: wlan0    inet 192.0.2.10/24 scope global wlan0"
    fun getAllIpAddressInfo(su: Boolean): List<IpAddressInfo> = runShell("ip -o addr show", su).lines().mapNotNull {
        val fields = it.trim().split(Regex("\\s+"))
        /**
         * Lines with fewer than four fields, such as the empty line after the last newline, are
         * dropped.
         */
        if (fields.size < 4) return@mapNotNull null
        IpAddressInfo(fields[1], fields[3].substringBefore("/"))
    }

    /**
     * Always queries without su, and gives null rather than an empty list when the interface has
     * no address.
     */
    fun getIpAddressInfo(interfaceName: String) =
            getAllIpAddressInfo(false).filter { it.interfaceName == interfaceName }.ifEmpty { null }

    fun addIpAddress(interfaceName: String, address: InetAddress, prefixLength: Int, su: Boolean) {
        runShell("ip addr add ${address.hostAddress}/$prefixLength dev $interfaceName", su)
    }

    fun removeIpAddress(interfaceName: String, address: InetAddress, su: Boolean) {
        runShell("ip addr del ${address.hostAddress} dev $interfaceName", su)
    }
}
