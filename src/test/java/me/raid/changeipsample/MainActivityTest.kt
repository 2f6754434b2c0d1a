/*
 * Runs MainActivity under Robolectric with shadowed connectivity, Wi-Fi, device policy, toast and
 * log services, and before each test reports a connected Wi-Fi network with address 192.0.2.10.
 * The tests cover showing and changing the wlan0 address, refusing to start when not on Wi-Fi, and
 * taking and then releasing device ownership across the activity lifecycle.
 */
package me.raid.changeipsample

import android.app.admin.DevicePolicyManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.support.design.widget.TextInputLayout
import android.widget.Button
import com.laiqian.print.model.PrintManager
import me.raid.changeipsample.util.IpUtil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java)

    /**
     * A null type clears the active network; any other type becomes a connected network of that
     * type.
     */
    private fun onNetwork(type: Int?) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, true) })

    @Before
    fun onWifi() {
        onNetwork(ConnectivityManager.TYPE_WIFI)
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.0.2.10"))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
    }

    @Test
    fun appInitializesPrintManager() {
        assertSame(app, PrintManager.context)
    }

    @Test
    fun showsWifiIpAndMovesWlan0ToTargetIp() {
        // Adds the address to wlan0 with an ip command run without su, so the activity has an
        // existing address to find and replace.
        IpUtil.addIpAddress("wlan0", InetAddress.getByName("192.0.2.10"), 24, false)
        val activity = main().setup().get()
        assertEquals("192.0.2.10", activity.findViewById<TextInputLayout>(R.id.til_current_ip).editText!!.text.toString())
        assertTrue(ShadowLog.getLogsForTag("IP").any { "wlan0" in it.msg && "192.0.2.10" in it.msg })

        for (ip in listOf("", "192.0.2.x", "192.0.2.20")) {
            activity.findViewById<TextInputLayout>(R.id.til_target_ip).editText!!.setText(ip)
            activity.findViewById<Button>(R.id.btn_modify).performClick()
        }
        assertEquals(listOf("192.0.2.20"), IpUtil.getIpAddressInfo("wlan0")!!.map { it.address })
    }

    @Test
    fun refusesToStartWithoutWifi() {
        for (type in listOf(null, ConnectivityManager.TYPE_MOBILE)) {
            onNetwork(type)
            // Both a missing network and a mobile network must make setup throw.
            assertThrows(IllegalStateException::class.java) { main().setup() }
        }
    }

    @Test
    fun takesDeviceOwnershipOnStartAndGivesItUpOnStop() {
        // With no device owner set on the shadow, startup reports failure in a toast.
        main().setup()
        assertEquals("I failed...", ShadowToast.getTextOfLatestToast())

        val controller = main()
        val devicePolicyManager = controller.get().getSystemService(DevicePolicyManager::class.java)
        val receiver = DeviceOwnerReceiver.getComponentName(app)
        // Marks the receiver as device owner before setup, so the activity finds it already owns
        // the device.
        shadowOf(devicePolicyManager).setDeviceOwner(receiver)
        controller.setup()
        assertEquals("I already own this device!", ShadowToast.getTextOfLatestToast())
        // Pausing and stopping must leave the receiver no longer an active admin.
        controller.pause().stop()
        assertFalse(devicePolicyManager.isAdminActive(receiver))
    }
}
