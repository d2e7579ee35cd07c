// Stand-in for the SenseTime sample's accelerometer helper (device orientation for the beauty filter); the
// stand-in filter does not use orientation, so it reads no sensor.
package com.belvilor.android.vertical_streetdance.live.wq.st;

import android.content.Context;

public class Accelerometer {

    public Accelerometer(Context context) {
    }

    public void start() {
    }

    public void stop() {
    }
}
