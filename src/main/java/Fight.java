/*
 * Runs the game's screen flow around the FightC canvas: startApp shows the canvas, pauseApp builds
 * the main menu, and commandAction routes commands from the canvas, the menu, the options list and
 * the text forms. Menu and options entries are matched by their Italian labels, so each appended
 * label and the string it is compared with must stay identical. Option choices are written
 * straight into flags on the canvas, and the backlight choice also drives the OEM helper. The two
 * back commands are created inside pauseApp, so they exist only after the menu has been shown
 * once.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Fight extends MIDlet implements CommandListener{
	
    /**
     * Game canvas, created in the constructor. This class reads and writes its game state,
     * commands and option flags directly.
     */
    FightC theCanvas;
    
    // Display
    Display     display             = Display.getDisplay(this);
    // OEM phones class
    OEM         oemClass            = new OEM(display);

    // Menu, settings and instructions screens
    List		menuScreen;
    /**
     * Options list. displaySettingsScreen builds a new one after every selection, so its labels
     * always match the current flags.
     */
    List        displayMenuSettings;
    /**
     * Shared by the instructions and the information screens. Each selection builds a new Form.
     */
    Form	    instructions;
    /**
     * The two back commands have the same label, type and priority. commandAction tells them apart
     * only by identity: this one reopens the menu, and the other one returns to the canvas.
     */
    Command     backToMenuCommand;
    Command     backToGameCommand;   
    
    public Fight (){     
      // The canvas is given this MIDlet at construction, so it exists before startApp adds this
      // class as its listener.
      theCanvas = new FightC(this);        
    }

    /**
     * Shows the game canvas, not the menu, each time the platform starts the application.
     */
    public void startApp() {
      theCanvas.setCommandListener(this);
      display.setCurrent(theCanvas);        
    }
    
    /**
     * Also called directly to open the menu. It raises gameOff first and builds a new list on
     * every call. If anything throws, the exception is ignored and the current screen stays as it
     * was.
     */
    protected void pauseApp() { 
        try{     
            theCanvas.gameOff = true;
            menuScreen = new List("Fight", Choice.IMPLICIT); 
           
            // The new game entry appears only when a logo is loaded and the canvas is in demo mode
            // or has a game to continue.
            if ((theCanvas.gameState == theCanvas.DEMOMODE || theCanvas.continueGame) && theCanvas.logo != null) {
              menuScreen.append("Nuovo gioco", null);
            }
            menuScreen.append("Opzioni", null);
            menuScreen.append("Istruzioni", null);
            menuScreen.append("Informazioni", null);
            
            backToGameCommand = new Command("Torna", Command.EXIT, 1);
            backToMenuCommand = new Command("Torna", Command.EXIT, 1); 
            
            // In demo mode with a logo, the menu offers the canvas's exit command. Otherwise it
            // offers a way back into the running game.
            if (theCanvas.gameState == theCanvas.DEMOMODE && theCanvas.logo != null) {
              menuScreen.addCommand(theCanvas.exitCommand);
            }
            else {
              menuScreen.addCommand(backToGameCommand);
            }     
            
            menuScreen.setCommandListener(this);
            display.setCurrent(menuScreen); 
        }catch (Exception e) {}
    }
    
    public void destroyApp(boolean unconditional) { 
        // Set Display to null, release canvas object, release display and notify destruction
        display.setCurrent(null);
        theCanvas = null;
        display = null;
        notifyDestroyed();                                                        
    }
    /**
     * Canvas commands are checked first, by identity, and then the back commands. Menu and options
     * selections both arrive as List.SELECT_COMMAND, so they are told apart only by the screen
     * that sent them.
     */
    public void commandAction(Command command, Displayable displayable) {

      if (command == theCanvas.exitCommand) {
         // Any exception from destroyApp is ignored.
         try {destroyApp(false);} catch (Exception e){}
      } else if (command == theCanvas.restartCommand) {
        // Restart resets countCont to 10 and the level to 0, clears continueGame, starts the game,
        // and then shows the menu.
        theCanvas.countCont = 10;
        theCanvas.level = 0;  
        theCanvas.continueGame = false;
        theCanvas.startGame();
        pauseApp();
      } 
      else if (command == theCanvas.menuCommand) {
        pauseApp();
      }
      else if (command == theCanvas.skipCommand) {
        theCanvas.skip();
      }      
      else if (command == backToMenuCommand) {
         pauseApp();
      }
      else if (command == backToGameCommand) {
        // Go to Game screen
        display.setCurrent(theCanvas);
        // Cleared only after the canvas is current again, reversing what pauseApp set.
        theCanvas.gameOff = false; 
      }
      else if(displayable == menuScreen) {
            if(command == List.SELECT_COMMAND) {             
                // The label checks are separate ifs rather than an else-if chain. Because the
                // labels are distinct, at most one branch runs.
                if (menuScreen.getString(menuScreen.getSelectedIndex()).equals("Istruzioni")){
                    instructions = new Form("Istruzioni");
                    String str =  "Aiuta Hiroshi a vendicare"
                                + " la morte di suo padre e"
                                + " trova i 4 pezzi del medaglione Kazuo."
                                + " Per giocare premi: '"
                                + "4' per andare a sinistra,"
                                + " '6' per andare a destra,"
                                + " '2' per tirare un pugno,"
                                + " '8' per calciare e"
                                + " '5' per parare.";  
                    instructions.append(str);
                    instructions.addCommand(backToMenuCommand);
                    instructions.setCommandListener(this);
                    display.setCurrent(instructions);
                } 
                
                // Removes the exit command so that it is not available while playing. gameOff is
                // cleared only after the canvas is shown.
                if (menuScreen.getString(menuScreen.getSelectedIndex()).equals("Nuovo gioco")){
                    theCanvas.removeCommand(theCanvas.exitCommand);  
                    theCanvas.playGame();            
                    display.setCurrent(theCanvas);
                    theCanvas.gameOff = false; 
                } 
                
                if (menuScreen.getString(menuScreen.getSelectedIndex()).equals("Informazioni")){
                    instructions = new Form("Informazioni");
                    String str =  "Fight v1.0\nPowered by\ngamestudio.example\nCopyright 2002";  
                    instructions.append(str);
                    instructions.addCommand(backToMenuCommand);
                    instructions.setCommandListener(this);
                    display.setCurrent(instructions);
                } 
                
                if (menuScreen.getString(menuScreen.getSelectedIndex()).equals("Opzioni")){
                    displaySettingsScreen();
                } 
                
            }                                     
        }
        else if(displayable == displayMenuSettings) {
            if(command == List.SELECT_COMMAND) {             
                // Each entry shows the current state, so selecting it flips that state. For
                // example, "Suono si" turns sound off and "Suono no" turns it on.
                if (displayMenuSettings.getString(displayMenuSettings.getSelectedIndex()).equals("Suono si")){
                theCanvas.isSound = false;                   
                }                   
                if (displayMenuSettings.getString(displayMenuSettings.getSelectedIndex()).equals("Suono no")){
                    theCanvas.isSound = true; 
                }  
                if (displayMenuSettings.getString(displayMenuSettings.getSelectedIndex()).equals("Vibrazione si")){
                    theCanvas.isVibra = false;
                } 
                if (displayMenuSettings.getString(displayMenuSettings.getSelectedIndex()).equals("Vibrazione no")){
                    theCanvas.isVibra = true; 
                }               
                // The backlight entries also switch the light at once through the OEM helper, in
                // addition to setting the flag.
                if (displayMenuSettings.getString(displayMenuSettings.getSelectedIndex()).equals("Luce si")){
                    oemClass.setLightOff();
                    theCanvas.isLight = false;
                } 
                if (displayMenuSettings.getString(displayMenuSettings.getSelectedIndex()).equals("Luce no")){
                    theCanvas.isLight = true; 
                    oemClass.setLightOn();                    
                }                                                    
                // Rebuilding the list shows the new state. After "Suono si" is chosen, the entry
                // reads "Suono no".
                displaySettingsScreen();
            }                                     
        }       
     }
	
  	/**
  	 * Builds the options from the canvas flags in this order: light, sound, vibration. When
  	 * phoneConnected is "j2me", the light and vibration entries are left out, so the list holds
  	 * only the sound entry.
  	 */
  	public void displaySettingsScreen() {
        
        displayMenuSettings = new List("Opzioni", Choice.IMPLICIT); 
        
        if (!oemClass.phoneConnected.equals("j2me")) {       
          if (theCanvas.isLight) {
            displayMenuSettings.append("Luce si", null);
          }
          else {
            displayMenuSettings.append("Luce no", null);
          }
        }
        
        if (theCanvas.isSound) {
          displayMenuSettings.append("Suono si", null);
        }
        else {
          displayMenuSettings.append("Suono no", null);
        }           
        
        if (!oemClass.phoneConnected.equals("j2me")) {
          if (theCanvas.isVibra) {
            displayMenuSettings.append("Vibrazione si", null);
           }
          else {
             displayMenuSettings.append("Vibrazione no", null);
          }
        }  
        
        displayMenuSettings.addCommand(backToMenuCommand);
        displayMenuSettings.setCommandListener(this);
        display.setCurrent(displayMenuSettings);                    
    }	
}
