import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Esci ends the MIDlet; in a JVM of its own, since the game is gone after it. */
public class ExitTest extends FightRun {

	@Test
	public void esciEndsTheMidlet() throws InterruptedException {
		command(canvas.exitCommand, menu());
		assertNull(fight.display);
		waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != fight);
	}
}
