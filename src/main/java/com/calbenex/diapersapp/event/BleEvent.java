package com.calbenex.diapersapp.event;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.calbenex.diapersapp.algorithm.SensorDecoder;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BlueDataEntity;

/**
 * Connection state and decoded data for one BLE device, identified by address.
 */
public class BleEvent {

    public String address;
    public ConnectState state = ConnectState.NORMAL;
    public boolean notifyEnabled;
    public boolean readEnabled;
    private BluetoothGattCharacteristic characteristic = null;
    private BlueDataEntity data;
    public AnalysisData analysisData = null;
    /** The algorithm marked the reading as wrong (AnalysisData.isDataError). */
    public boolean isDataError;
    /** The sensor's battery is too low (AnalysisData.isNoPower). */
    public boolean isNoPower;
    /** Marks an event that listeners skip; no sender sets it in this version. */
    public boolean cached;

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Set address first, because the decoder is given it. A null characteristic leaves any earlier
     * decoded data in place.
     */
    public void setCharacteristic(Context context, BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        if (characteristic != null) {
            data = SensorDecoder.parseCharacteristic(context, characteristic, address);
        }
    }

    public BlueDataEntity getData() {
        return data;
    }
}
