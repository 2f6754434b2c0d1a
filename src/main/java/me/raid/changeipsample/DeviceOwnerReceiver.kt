/*
 * A device admin receiver with no overrides; its component name identifies the app in device
 * policy calls.
 */
package me.raid.changeipsample

import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Context

class DeviceOwnerReceiver : DeviceAdminReceiver() {
    companion object {
        fun getComponentName(context: Context) = ComponentName(context, DeviceOwnerReceiver::class.java)
    }
}
