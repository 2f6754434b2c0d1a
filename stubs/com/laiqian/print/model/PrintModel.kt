// Stand-in for the printer vendor's print library, which no registry serves: only the members that
// this app calls, keeping the jobs that it builds in memory.
package com.laiqian.print.model

import android.content.Context

object PrintManager {
    var context: Context? = null

    fun init(context: Context) {
        this.context = context
    }
}

class Printer {
    fun newJob(content: PrintContent): PrintJob? = PrintJob(this, content)
}

class PrintJob(val printer: Printer, val content: PrintContent)

class PrintContent {
    val items = mutableListOf<PrintItem>()

    fun append(item: PrintItem) = items.add(item)

    class PrintItem(val bytes: ByteArray, val first: Int, val second: Int)
}
