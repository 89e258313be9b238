// Stand-in for the Nokia phone's sound API, which no registry serves: only the members OEM calls.
// It plays nothing; each call prints one line naming it and its values.
package com.nokia.mid.sound;

public class Sound {

	private final int freq;
	private final long duration;

	public Sound(int freq, long duration) {
		this.freq = freq;
		this.duration = duration;
	}

	public void play(int loop) {
		System.out.println("Sound.play(" + loop + ") freq=" + freq + " duration=" + duration);
	}
}
