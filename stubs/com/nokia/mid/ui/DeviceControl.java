/*
 Stand-in for the Nokia UI API's DeviceControl (not served): the phone's
 backlight is a device, so setting a light only prints it.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
        // Only prints; the Nokia API sets the backlight.
        System.out.println("DeviceControl.setLights: light " + num + ", level " + level);
    }
}
