/*
 * Shows the current Wi-Fi IPv4 address and lets the user replace it on the wlan0 interface through
 * root shell commands. Device-owner status is claimed in onStart and released in onStop, so it is
 * held only while the activity is visible. Both reading and changing the address look at the
 * active network and throw IllegalStateException when there is none or it is not Wi-Fi. On
 * creation the addresses reported by IpUtil are also logged.
 */
package me.raid.changeipsample

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.Patterns
import android.widget.Button
import android.widget.Toast

import java.net.InetAddress

import me.raid.changeipsample.util.DeviceOwnerUtil
import me.raid.changeipsample.util.IpUtil

class MainActivity : AppCompatActivity() {
    private val REQUEST_ADD_ADMIN = 1

    private val connectivityManager by lazy { getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    /**
     * Taken from the application context, as the Wi-Fi service is known to leak an activity
     * context on older Android versions.
     */
    private val wifiManager by lazy { applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager }
    private val devicePolicyManager by lazy { getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupViews()

        // Logging only; nothing else in the activity depends on these results.
        IpUtil.getAllIpAddressInfo(false).forEach { Log.d("IP", it.toString()) }
        IpUtil.getIpAddressInfo("wlan0")?.let { Log.d("IP", it.toString()) }
    }

    override fun onStart() {
        super.onStart()
        // Device-owner checks need API 18; on older versions no ownership is attempted or
        // released.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (devicePolicyManager.isDeviceOwnerApp(packageName)) {
                Toast.makeText(this, "I already own this device!", Toast.LENGTH_SHORT).show()
            } else {
                val componentName = DeviceOwnerReceiver.getComponentName(this)
                // Admin is set before owner, and ownership is then checked again rather than
                // trusting the shell calls.
                DeviceOwnerUtil.setDeviceAdminViaShellSu(componentName)
                DeviceOwnerUtil.setDeviceOwnerViaShellSu(componentName)

                if (devicePolicyManager.isDeviceOwnerApp(packageName)) {
                    Toast.makeText(this, "I own this device!", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "I failed...", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (devicePolicyManager.isDeviceOwnerApp(packageName)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From API 21 the app can drop ownership itself and then remove its admin
                    // entry; older versions fall back to su.
                    devicePolicyManager.clearDeviceOwnerApp(packageName)
                    devicePolicyManager.removeActiveAdmin(DeviceOwnerReceiver.getComponentName(this))
                } else {
                    DeviceOwnerUtil.unsetDeviceOwnerViaShellSu(DeviceOwnerReceiver.getComponentName(this))
                }
            }
        }

        super.onStop()
    }

    private fun setupViews() {
        // Throws during onCreate when there is no active network or it is not Wi-Fi, since
        // currentActiveConnectionIp has no other outcome.
        findViewById<TextInputLayout>(R.id.til_current_ip).editText?.setText(currentActiveConnectionIp())

        findViewById<Button>(R.id.btn_modify).setOnClickListener {
            val targetIp = findViewById<TextInputLayout>(R.id.til_target_ip).editText?.text.toString()
            if (Patterns.IP_ADDRESS.matcher(targetIp).matches()) modifyMyIp(targetIp)
            else Toast.makeText(this, "Not an IP address", Toast.LENGTH_SHORT).show()
        }
    }

    private fun currentActiveConnectionIp(): String {
        // The return inside let leaves the whole function, so falling through to the throw below
        // means activeNetworkInfo was null.
        connectivityManager.activeNetworkInfo?.let { activeNetworkInfo ->
            when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    val wifiInfo = wifiManager.connectionInfo
                    return wifiInfo.ipAddress.ipAddressIntToString()
                }
                else -> {
                    throw IllegalStateException("no idea what to do about ${activeNetworkInfo.typeName}")
                }
            }
        }
        throw IllegalStateException("no active network")
    }

    private fun modifyMyIp(targetIp: String) {
        connectivityManager.activeNetworkInfo?.let { activeNetworkInfo ->
            when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    // The new address is added with a /24 prefix before the old one is removed, so
                    // the interface keeps an address in between; the old address is read again at
                    // removal, so the active connection must still report it then.
                    IpUtil.addIpAddress("wlan0", InetAddress.getByName(targetIp), 24, true)
                    IpUtil.removeIpAddress("wlan0", InetAddress.getByName(currentActiveConnectionIp()), su = true)

                    return
                }
                else -> {
                    throw IllegalStateException("no idea what to do about ${activeNetworkInfo.typeName}")
                }
            }
        }
        throw IllegalStateException("no active network")
    }

    fun String.toInetAddress(): InetAddress = InetAddress.getByName(this)

    // Wi-Fi addresses are reported little-endian: lowest byte is the first octet
    fun Int.ipAddressIntToString() = "${this and 0xFF}.${(this shr 8) and 0xFF}.${(this shr 16) and 0xFF}.${(this shr 24) and 0xFF}"
}
