/*
 * Builds dpm commands for a given admin component and runs them as root through a shared helper,
 * which launches a shell and returns its merged output text.
 */
package me.raid.changeipsample.util

import android.content.ComponentName

object DeviceOwnerUtil {
    fun setDeviceAdminViaShellSu(componentName: ComponentName) = dpm("set-active-admin", componentName)

    fun setDeviceOwnerViaShellSu(componentName: ComponentName) = dpm("set-device-owner", componentName)

    fun unsetDeviceOwnerViaShellSu(componentName: ComponentName) = dpm("remove-active-admin", componentName)

    private fun dpm(command: String, componentName: ComponentName) =
            runShell("dpm $command ${componentName.flattenToShortString()}", true)
}

internal fun runShell(command: String, su: Boolean): String {
    // With su the command goes to su -c, otherwise to sh -c; the whole command string is passed as
    // one argument for that shell to parse.
    val process = ProcessBuilder(if (su) "su" else "sh", "-c", command).redirectErrorStream(true).start()
    // Output is read to the end before waitFor, so a chatty process cannot stall on a full pipe;
    // the result is stdout and stderr combined.
    return process.inputStream.bufferedReader().readText().also { process.waitFor() }
}
