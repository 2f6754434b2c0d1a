// Stand-in for the printer vendor's library, which no registry serves: the members this app calls.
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
