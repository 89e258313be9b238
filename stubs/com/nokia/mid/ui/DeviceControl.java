// Stand-in for the Nokia phone's device control API, which no registry serves: only the members
// OEM calls. It drives no light or vibra; each call prints one line naming it and its values.
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
		System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
	}

	public static void startVibra(int freq, long duration) {
		System.out.println("DeviceControl.startVibra(" + freq + ", " + duration + ")");
	}
}
