package com.pelralia.kangtai;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.service.NetworkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import standin.PlugStandIn;

/**
 * Puts the app's Wi-Fi on the plugs' test network (stubs/testnet.sh, created here where missing):
 * the app's address is its host end 10.231.7.1/24, so the app's broadcast (10.231.7.255) reaches
 * only the plug stand-in's namespace. Call it before the app sends any UDP.
 */
public final class TestNetwork {

    public static void join() throws Exception {
        // The test network must exist before the app is pointed at it.
        PlugStandIn.network();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // From these two fields, ipAddress | ~netmask = 0xFF07E70A, low byte first, which is the
        // broadcast 10.231.7.255.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 10 | 231 << 8 | 7 << 16 | 1 << 24; // 10.231.7.1, low byte first as Android keeps it
        dhcp.netmask = 0x00FFFFFF;                           // 255.255.255.0
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection info carries PlugStandIn.HOST_IP. Keep it on the same host end as the
        // DHCP address above, so both places the app can read its address from agree.
        shadowOf(info).setInetAddress(InetAddress.getByName(PlugStandIn.HOST_IP));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Saves a plug of the test's user with the header codes a plug of that device type answers to. */
    public static void savePlug(String mac, String name, String deviceType) {
        Device device = new Device();
        device.setMacAddress(mac);
        device.setDeviceName(name);
        device.setCompanyCode("CA");
        device.setDeviceType(deviceType);
        device.setAuthCode("FD66");
        new DeviceDao().addDevice(device, false);
    }

    /** Creates the real NetworkService and hands its binder to the app's bindService calls. */
    public static ServiceController<NetworkService> bindNetworkService() {
        // The service is only created, not started or bound. The caller owns the returned
        // controller and destroys it when done.
        ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class).create();
        // With onBind's binder registered, every bindService for NetworkService gets this one
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NetworkService.class),
                service.get().onBind(null));
        return service;
    }
}
