/*
 * Copies the temperature and voltage extras of each battery broadcast into one message and sends
 * it to the game; a missing extra is sent as 0.
 */
package com.gallaria.cisframework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;

/**
 * Sends OnBatteryChanged with the temperature (tenths of a degree) and voltage (mV) of each
 * battery-changed broadcast.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Defines.BatteryInfoOnBatteryChange info = new Defines.BatteryInfoOnBatteryChange();
        // Example: a reading of 315 means 31.5 degrees.
        info.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        info.votage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        CISApplication.nativeImpl.Send_OnBatteryChanged(info);
    }
}
