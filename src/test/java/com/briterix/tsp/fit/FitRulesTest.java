package com.briterix.tsp.fit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import com.briterix.tsp.app.SessionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.fitness.session.FitnessSessionManager;
import bluetooth.GattAttributes;
import bluetooth.HeartRateSensor;
import heartrate.HeartRateSample;
import heartrate.SessionSegment;

/**
 * The rules the heart-rate and Google Fit jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FitRulesTest {

    /**
     * What the sensor reports for each heart-rate measurement it is notified of.
     */
    private static List<Integer> readings(byte[]... measurements) {
        List<Integer> bpm = new ArrayList<>();
        HeartRateSensor sensor = new HeartRateSensor(RuntimeEnvironment.getApplication(), "00:11:22:33:44:55");
        sensor.listener = new HeartRateSensor.HeartRateListener() {
            @Override
            public void onConnectedToHeartRateMonitor() {
            }

            @Override
            public void onHeartRateDataUpdated(int value) {
                bpm.add(value);
            }

            @Override
            public void onCouldNotConnectToHeartRateMonitor() {
            }
        };
        sensor.connect();
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(GattAttributes.HEART_RATE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        for (byte[] value : measurements) {
            measurement.setValue(value);
            sensor.gattCallback.onCharacteristicChanged(sensor.gatt, measurement);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return bpm;
    }

    @Test
    public void heartRateMeasurementFlagsPickAByteOrALittleEndianShortAfterThem() {
        assertEquals(List.of(72), readings(new byte[]{0, 72}));
        // unsigned: 200 is the byte -56
        assertEquals(List.of(200), readings(new byte[]{0, (byte) 200}));
        // flag bit 0: 16 bits, low byte first (0x012C); the other flag bits (contact, energy) don't count
        assertEquals(List.of(300), readings(new byte[]{1, 0x2C, 0x01}));
        assertEquals(List.of(90), readings(new byte[]{0x0E, 90, 0x10, 0x00}));
        // no value or zero: nothing is reported
        assertEquals(List.of(), readings(new byte[]{0}, new byte[]{0, 0}));
    }

    /**
     * The calories the Fit session gives half an hour of intense exercise, for a user of that age,
     * weight (kg) and height (m); the MET values as the service hands them on, or none.
     */
    private static float caloriesOf(int age, float weight, float height, boolean withMetValues) {
        HeartRateSample sample = new HeartRateSample();
        if (withMetValues) {
            sample.setMetMap(SessionService.MET_VALUES);
        }
        SessionSegment exercise = new SessionSegment(1_000_000L, SessionSegment.ActivityLevel.WORKOUT_INTENSE);
        exercise.setEndTime(1_000_000L + 30 * 60 * 1000);
        sample.segments.add(exercise);
        sample.startDate = new Date(exercise.startTime);
        sample.endDate = new Date(exercise.endTime);
        FitnessSessionManager manager = new FitnessSessionManager(RuntimeEnvironment.getApplication());
        manager.holder.sessionData.age = age;
        manager.holder.sessionData.weight = weight;
        manager.holder.sessionData.height = height;
        manager.insertSession("Tabata", sample);
        return exercise.calories;
    }

    @Test
    public void caloriesAreTheDailyEnergyAtTheLevelsMetForTheSegmentsShareOfADay() {
        // 70 kg and more counts as male: (10 * 70 + 625 * 1.8 - 5 * 40 + 5) * MET 8 / 48
        assertEquals(1630 * 8 / 48f, caloriesOf(40, 70, 1.8f, true), 0.01);
        // less as female: (10 * 60 + 625 * 1.65 - 5 * 30 - 161) * MET 8 / 48
        assertEquals(1320.25f * 8 / 48, caloriesOf(30, 60, 1.65f, true), 0.01);
        // without the age, the weight, the height or the MET values there are none
        assertEquals(0, caloriesOf(0, 70, 1.8f, true), 0);
        assertEquals(0, caloriesOf(40, 0, 1.8f, true), 0);
        assertEquals(0, caloriesOf(40, 70, 0, true), 0);
        assertEquals(0, caloriesOf(40, 70, 1.8f, false), 0);
    }
}
