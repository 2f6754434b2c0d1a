/*
 * Builds a printer change-IP print job from a dotted IPv4 string, validating it and encoding the
 * command bytes privately.
 */
package me.raid.changeipsample

import com.laiqian.print.model.PrintContent
import com.laiqian.print.model.PrintJob
import com.laiqian.print.model.Printer

object EscPosUtil {
    /**
     * Returns whatever the printer's newJob gives, so a null result is passed on to the caller
     * unchanged.
     */
    fun newZiJiangEscPosChangeIpJob(printer: Printer, newIp: String): PrintJob? {
        return printer.newJob(PrintContent().apply {
            append(PrintContent.PrintItem(changeIpZiJiang(newIp), 0, 0))
        })
    }

    private fun changeIpZiJiang(ip: String): ByteArray {
        val octets = ip.split(Regex("\\."))
        // Exactly four dot-separated parts are required, so "10.0.1" or "10.0.0.1.5" is rejected
        // here.
        if (octets.size != 4) throw IllegalArgumentException("wrong format ip address")
        // Change-IP command prefix followed by the four address octets
        try {
            // A non-numeric part makes toInt throw NumberFormatException, rethrown below as
            // IllegalArgumentException; valid octets above 127 become negative bytes with the same
            // bits, e.g. 200 becomes -56.
            if (octets.any { it.toInt() !in 0..255 }) throw IllegalArgumentException("wrong format ip address")
            return byteArrayOf(0x1F, 0x1B, 0x1D, 0x00,
                    octets[0].toInt().toByte(), octets[1].toInt().toByte(), octets[2].toInt().toByte(), octets[3].toInt().toByte())
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("wrong format ip address", e)
        }
    }
}
