package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which only the phone itself provides and no
 * registry serves. It has no motor to drive, so it prints one line for each vibration so that a
 * run shows it.
 */
public final class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        // Prints one line where the phone's DeviceControl vibrates; WordTest counts these lines.
        System.out.println("DeviceControl.startVibra(" + frequency + ", " + duration + ")");
    }
}
