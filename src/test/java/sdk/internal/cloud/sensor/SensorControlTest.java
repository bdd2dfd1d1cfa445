package sdk.internal.cloud.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.AppContext;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import ixdevia.ixdevia.cloud.DeviceInfo;

/** Sensors, location and cell info forwarded to the cloud device (the stand-in logs the last one). */
@RunWith(RobolectricTestRunner.class)
public class SensorControlTest {
    static String lastSent() {
        return AcsConfig.nativeReadString(20, "lastSensor");
    }

    static SensorEvent event(Sensor sensor, long timestampNs, float x) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestampNs)
                .setValues(new float[]{x, 0, 0}).build();
    }

    /** The n-th fix after the first: a degree further and 5 s later, past the 10 m and 2 s the updates ask for. */
    static Location moved(int n) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(n);
        fix.setElapsedRealtimeNanos(n * 5_000_000_000L);
        return fix;
    }

    @Test
    public void sensorsLocationAndCellReachTheCloudDevice() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DeviceInfo.initNativeSdkDefault(true);
        DeviceInfo.setNativePath(RuntimeEnvironment.getApplication(), "module"); // turns sensors on
        AcsBackend.setFeatureMode(0);

        SensorManager sensors = DeviceInfo.getSensorManager();
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accel);
        SensorControl.registerSensor(new JSONObject("{\"sensorType\":1,\"accuracy\":100000}"));
        shadowOf(sensors).sendSensorEventToListeners(event(accel, 1_000_000_000L, 1));
        assertEquals("1:1,0,0,0,0,0", lastSent());
        // 100 ms interval: an event 50 ms later is dropped, one 150 ms later passes
        shadowOf(sensors).sendSensorEventToListeners(event(accel, 1_050_000_000L, 2));
        assertEquals("1:1,0,0,0,0,0", lastSent());
        shadowOf(sensors).sendSensorEventToListeners(event(accel, 1_150_000_000L, 3));
        assertEquals("1:3,0,0,0,0,0", lastSent());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = DeviceInfo.getLocationManager();
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ShadowTelephonyManager phone = shadowOf(DeviceInfo.getTelephonyManager());
        phone.setNetworkOperator("310260");
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(12, 34);
        phone.setCellLocation(cell);
        phone.setAllCellInfo(Collections.emptyList());

        SensorControl.requestLocation(new JSONObject("{\"event\":\"open\"}"));
        // the cached fix goes first (type 100), then the serving cell (type 101)
        assertEquals("101:1,310,260,12,34,0", lastSent());
        // updates follow while open, and stop after close
        int sent = AcsConfig.nativeReadInt(20, "sensor");
        shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 2, AcsConfig.nativeReadInt(20, "sensor"));
        // a radio without a cell list: the serving cell; without a serving cell: the registered listed cell
        phone.setAllCellInfo(null);
        cell.setLacAndCid(56, 78);
        phone.setCellLocation(cell);
        shadowOf(locations).simulateLocation(moved(1));
        ShadowLooper.idleMainLooper();
        assertEquals("101:1,310,260,56,78,0", lastSent());
        phone.setCellLocation(null);
        phone.setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setTac(90).setCi(91).build()).build()));
        shadowOf(locations).simulateLocation(moved(2));
        ShadowLooper.idleMainLooper();
        assertEquals("101:1,310,260,90,91,0", lastSent());
        sent = AcsConfig.nativeReadInt(20, "sensor");
        SensorControl.requestLocation(new JSONObject("{\"event\":\"close\"}"));
        shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        ShadowLooper.idleMainLooper();
        assertEquals(sent, AcsConfig.nativeReadInt(20, "sensor"));
        SensorControl.stop();
    }
}
