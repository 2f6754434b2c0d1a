/*
 * Checks that the change-IP job builder ties the job to the given printer, puts exactly one item
 * with a fixed byte sequence in its content, and throws for addresses that are not four numeric
 * parts.
 */
package me.raid.changeipsample

import com.laiqian.print.model.Printer
import org.junit.Assert.*
import org.junit.Test

class EscPosUtilTest {
    @Test
    fun buildsChangeIpJobForThePrinter() {
        val printer = Printer()
        val job = EscPosUtil.newZiJiangEscPosChangeIpJob(printer, "192.0.2.200")!!
        assertSame(printer, job.printer)
        assertArrayEquals(byteArrayOf(0x1F, 0x1B, 0x1D, 0, 0xC0.toByte(), 0, 2, 0xC8.toByte()), job.content.items.single().bytes)
    }

    @Test
    fun rejectsAddressesThatAreNotFourNumbers() {
        // One address has too few parts, the other has a non-numeric part.
        for (ip in listOf("192.0.2", "192.0.2.x")) {
            assertThrows(IllegalArgumentException::class.java) { EscPosUtil.newZiJiangEscPosChangeIpJob(Printer(), ip) }
        }
    }
}
