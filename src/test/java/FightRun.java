import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Fight as the phone does, in MicroEmulator headless and in-process, once per test JVM,
 * and acts as the player: commands, list selections and keys. What the Nokia stand-in prints is
 * kept in out.
 */
public abstract class FightRun {

	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static Fight fight;
	static FightC canvas;

	@BeforeClass
	public static void start() throws Exception {
		System.setOut(new PrintStream(out, true));
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Fight"});
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Fight);
		fight = (Fight) MIDletBridge.getCurrentMIDlet();
		canvas = fight.theCanvas;
		menu();
	}

	static void waitFor(String what, BooleanSupplier state) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!state.getAsBoolean()) {
			assertTrue("waited too long for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Displayable current() {
		return fight.display.getCurrent();
	}

	/** Runs the action on MicroEmulator's event thread, where the phone delivers commands and keys. */
	static void act(Runnable action) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		fight.display.callSerially(() -> {
			action.run();
			done.countDown();
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}

	/** Waits until the screen shows, once the event thread has run what it holds. */
	static void shown(String what, Supplier<Displayable> screen) throws InterruptedException {
		waitFor(what, () -> current() == screen.get());
		act(() -> {});
		act(() -> {});
		waitFor(what, () -> current() == screen.get());
	}

	static void command(Command command, Displayable on) throws InterruptedException {
		act(() -> fight.commandAction(command, on));
	}

	static List menu() throws InterruptedException {
		shown("the menu", () -> fight.menuScreen);
		return fight.menuScreen;
	}

	static String[] labels(List list) {
		String[] labels = new String[list.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = list.getString(i);
		return labels;
	}

	/** Selects the item with this label in the list on the screen. */
	static void select(String label) throws InterruptedException {
		List list = (List) current();
		list.setSelectedIndex(Arrays.asList(labels(list)).indexOf(label), true);
		command(List.SELECT_COMMAND, list);
	}

	/** Brings the game back to the demo with its menu: Fine in a game, the menu otherwise. */
	static void toDemoMenu() throws InterruptedException {
		if (canvas.gameState != canvas.DEMOMODE)
			command(canvas.restartCommand, canvas);
		else
			act(fight::pauseApp);
		menu();
	}

	/** Nuovo gioco, then Salta: the fight of the current level. */
	static void newGame() throws InterruptedException {
		select("Nuovo gioco");
		waitFor("the story", () -> canvas.gameState == canvas.NEWLEVEL);
		command(canvas.skipCommand, canvas);
	}

	/** Halts the frame loop, as the menu does, once the frame being drawn is finished. */
	static void pause() throws InterruptedException {
		canvas.gameOff = true;
		waitFor("the end of the frame", () -> canvas.finishedpainting);
	}

	/** One frame in which the fighters, face to face, start these actions; the enemy blocks only when told. */
	static void frame(int player, int enemy) {
		canvas.xEnemy = canvas.xPlayer + 27;
		canvas.blockCounter = -1;
		canvas.statePlayer = player;
		canvas.stateEnemy = enemy;
		canvas.game();
	}

	static String printed() {
		return new String(out.toByteArray());
	}
}
