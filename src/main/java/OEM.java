/*
 * Wraps the Nokia device API for the game: backlight on and off, a short vibration, and five short
 * tones chosen by name. The tones are created once in the constructor and replayed on each
 * playSound call. phoneConnected starts as "nokia", and Fight reads it to decide whether to offer
 * the light and vibration options.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;

public class OEM {

	// Display
        Display     midletDisplay;
        /**
         * Fight compares this value with "j2me". Any other value enables the light and vibration
         * options.
         */
        public String      	phoneConnected = "nokia";
        
        // Nokia sound
        Sound sound0NOKIA;
        Sound sound1NOKIA;
        Sound sound2NOKIA;
        Sound sound3NOKIA;
        Sound sound4NOKIA;
        
        public OEM (Display theDisplay) {
            
          midletDisplay = theDisplay;
          
          // Nokia sounds
          sound0NOKIA = new Sound(1568, 10);
          // Each tone is a Nokia Sound built from a frequency in hertz and a duration of 10 ms.
          sound1NOKIA = new Sound(2217, 10);
          sound2NOKIA = new Sound(3322, 10);
          sound3NOKIA = new Sound(2093, 10);
          sound4NOKIA = new Sound(3951, 10); 
        }
        
        public void setLightOn() {
          // Light 0 is the display backlight. Level 100 sets full brightness, and 0 turns it off.
          DeviceControl.setLights(0, 100);
        }
        public void setLightOff() {
          DeviceControl.setLights(0, 0);
        } 
        public void vibration() { 
          // Vibrates at level 50 for 15 ms.
          DeviceControl.startVibra(50, 15);
        }
        
        /**
         * Matching ignores case, so "Alarm" plays the first tone. An unrecognised name plays
         * nothing. A play count of 1 plays the tone once.
         */
        public void playSound(String str) {
          
          if (str.toLowerCase().equals("alarm")) {
            sound0NOKIA.play(1);
          }   
          if (str.toLowerCase().equals("confirmation")) {
            sound1NOKIA.play(1);
          }
          if (str.toLowerCase().equals("error")) {
            sound2NOKIA.play(1);
          }
          if (str.toLowerCase().equals("info")) {
            sound3NOKIA.play(1);
          }
          if (str.toLowerCase().equals("warning")) {
            sound4NOKIA.play(1);
          }                    
        }
}
