/*
 * Initializes the print manager once at application startup, before any activity runs.
 */
package me.raid.changeipsample

import android.app.Application

import com.laiqian.print.model.PrintManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        PrintManager.init(this)
    }
}
