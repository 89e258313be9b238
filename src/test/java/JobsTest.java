/*
 * Drives the one Fight shared by the test JVM the way a player does, through FightRun's commands,
 * list selections, key presses and waits. Because every test reuses that running MIDlet, each
 * starts from the demo's menu and leaves the game where toDemoMenu can bring it back from. Tests
 * that need exact numbers halt the frame loop with pause, set fields directly and switch the loop
 * back on by clearing gameOff before they hand control back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

/** One test a job of the player's, each from the demo's menu. */
public class JobsTest extends FightRun {

	/**
	 * Runs before every test, because the previous test may have left a fight or a story running
	 * in the shared MIDlet.
	 */
	@Before
	public void fromTheDemoMenu() throws InterruptedException {
		toDemoMenu();
	}

	@Test
	public void startLoadsThePicturesPlaysTheDemoAndOpensTheMenu() throws InterruptedException {
		assertEquals(canvas.numImgs, canvas.loadedPic);
		assertEquals(86, canvas.barWidth);
		for (int i = 0; i < 6; i++)
			assertNotNull(canvas.picFighters[i]);
		assertNotNull(canvas.picBackgroundLevels);
		assertNotNull(canvas.logo);
		// The logo is expected to have stayed up for more than 3500 ms before the menu opened.
		assertTrue(canvas.logoActualTime - canvas.logoStartTime > 3500);
		assertEquals("Fight", menu().getTitle());
		assertArrayEquals(new String[] {"Nuovo gioco", "Opzioni", "Istruzioni", "Informazioni"}, labels(menu()));
	}

	@Test
	public void theStoryTypesItselfAndEndsByItselfOrWithSalta() throws InterruptedException {
		select("Nuovo gioco");
		// select returns only after the event thread has run the command, so the story has already
		// begun here.
		assertEquals(canvas.NEWLEVEL, canvas.gameState);
		// Left alone, the story reaches its sixth line while still in NEWLEVEL and then turns into
		// the fight by itself; the second half of the test ends it early with Salta instead.
		waitFor("the sixth line", () -> canvas.actualText == 5);
		assertEquals(canvas.NEWLEVEL, canvas.gameState);
		assertEquals("Il viaggio inizia", canvas.levelMsgs[0]);
		waitFor("the fight", () -> canvas.gameState == canvas.GAME);

		toDemoMenu();
		newGame();
		assertEquals(canvas.GAME, canvas.gameState);
		assertTrue(canvas.roundDisplay);
	}

	@Test
	public void keysDriveTheFighterAndHitsCostHpWithSoundAndVibration() throws InterruptedException {
		newGame();
		pause();
		// Each pair is a key and the command it should set: number keys, and the game-action keys
		// looked up through getKeyCode. The loop is halted first so that no frame consumes
		// commandPlayer between the press and the check.
		int[][] keys = {{Canvas.KEY_NUM4, canvas.MOVELEFT}, {canvas.getKeyCode(Canvas.LEFT), canvas.MOVELEFT},
				{Canvas.KEY_NUM6, canvas.MOVERIGHT}, {canvas.getKeyCode(Canvas.RIGHT), canvas.MOVERIGHT},
				{Canvas.KEY_NUM2, canvas.PUNCH}, {canvas.getKeyCode(Canvas.UP), canvas.PUNCH},
				{Canvas.KEY_NUM8, canvas.KICK}, {canvas.getKeyCode(Canvas.DOWN), canvas.KICK}, {Canvas.KEY_NUM5, canvas.BLOCK}};
		for (int[] key : keys) {
			canvas.keyPressed(key[0]);
			assertEquals(key[1], canvas.commandPlayer);
		}
		canvas.keyReleased(Canvas.KEY_NUM5);
		canvas.gameOff = false;

		// Clears the captured output so that the sound and vibration checks see only lines printed
		// during this fight.
		out.reset();
		// Steers the player each time the condition is polled: walk right with 6 while farther
		// than 30 from the enemy, release 6 once near, and punch with 2 whenever no command is
		// pending. It stops once the enemy's HP falls below the starting 40.
		waitFor("a punch that lands", () -> {
			boolean near = canvas.xEnemy - canvas.xPlayer < 30;
			if (near && canvas.commandPlayer == canvas.MOVERIGHT)
				canvas.keyReleased(Canvas.KEY_NUM6);
			else if (canvas.commandPlayer == canvas.NONE)
				canvas.keyPressed(near ? Canvas.KEY_NUM2 : Canvas.KEY_NUM6);
			return canvas.hpEnemy < 40;
		});
		waitFor("the punch's sound", () -> printed().contains("Sound.play(1) freq=2217"));
		// Nothing steers the enemy here; the test waits for it to land a hit on its own.
		waitFor("a hit on the player, with vibration and sound", () -> canvas.hpPlayer < 40
				&& printed().contains("DeviceControl.startVibra(50, 15)") && printed().contains("Sound.play(1) freq=1568"));
	}

	@Test
	public void aLostMatchCountsDownItsContinuesThenEndsInGameOver() throws InterruptedException {
		newGame();
		loseMatch();
		assertEquals(canvas.ENEMYWIN, canvas.gameState);
		// The counter starts at 10, so one lost match leaves 9.
		assertEquals(9, canvas.countCont);
		waitFor("the countdown", () -> canvas.continueGameTime < 9);
		// The menu shown during the countdown offers Nuovo gioco again, and choosing it goes
		// straight into a fight with the enemy's rounds cleared and the counter still at 9.
		command(canvas.menuCommand, canvas);
		assertEquals("Nuovo gioco", menu().getString(0));
		select("Nuovo gioco");
		assertEquals(canvas.GAME, canvas.gameState);
		assertEquals(0, canvas.roundEnemy);
		assertEquals(9, canvas.countCont);

		// The second loss takes the counter to 8; with no input the countdown then runs out into
		// game over and the demo, which sets the counter back to 10.
		loseMatch();
		assertEquals(8, canvas.countCont);
		waitFor("game over and the demo", () -> canvas.gameState == canvas.DEMOMODE);
		assertEquals(10, canvas.countCont);
		menu();
	}

	/** The enemy's punch takes the player's last HP in the match's second lost round. */
	private static void loseMatch() throws InterruptedException {
		pause();
		// Setting the enemy's rounds to 1 makes this the deciding round. Setting HP to 8, one
		// punch's worth, means a single enemy punch in one frame ends the match.
		canvas.roundEnemy = 1;
		canvas.hpPlayer = 8;
		frame(canvas.NONE, canvas.PUNCH);
		assertTrue(canvas.continueGame);
		canvas.gameOff = false;
	}

	@Test
	public void menuPausesTheGameAndTornaResumesIt() throws InterruptedException {
		newGame();
		command(canvas.menuCommand, canvas);
		// The in-game menu lacks Nuovo gioco and halts the frame loop.
		assertArrayEquals(new String[] {"Opzioni", "Istruzioni", "Informazioni"}, labels(menu()));
		assertTrue(canvas.gameOff);
		command(fight.backToGameCommand, menu());
		shown("the game", () -> canvas);
		assertFalse(canvas.gameOff);

		// Putting another screen on the display from the event thread is expected to bring the
		// menu back with the loop halted.
		act(() -> fight.display.setCurrent(new Form("Chiamata")));
		menu();
		assertTrue(canvas.gameOff);
	}

	@Test
	public void fineReturnsToLevelOneAndTheDemo() throws InterruptedException {
		newGame();
		pause();
		// Moves level and counter off their starting values so that Fine's reset to level 0 and a
		// counter of 10 can be seen.
		canvas.level = 2;
		canvas.countCont = 7;
		command(canvas.restartCommand, canvas);
		menu();
		assertEquals(canvas.DEMOMODE, canvas.gameState);
		assertEquals(0, canvas.level);
		assertEquals(10, canvas.countCont);
	}

	@Test
	public void opzioniFlipEachSetting() throws InterruptedException {
		select("Opzioni");
		shown("the options", () -> fight.displayMenuSettings);
		assertArrayEquals(new String[] {"Luce si", "Suono si", "Vibrazione si"}, labels(fight.displayMenuSettings));
		out.reset();
		option("Luce si");
		assertFalse(canvas.isLight);
		// Turning the light off prints a level of 0, and turning it back on prints 100.
		assertTrue(printed().contains("DeviceControl.setLights(0, 0)"));
		option("Suono si");
		option("Vibrazione si");
		assertFalse(canvas.isSound);
		assertFalse(canvas.isVibra);
		// Every selection flips its setting and relabels the item from si to no, or back.
		assertArrayEquals(new String[] {"Luce no", "Suono no", "Vibrazione no"}, labels(fight.displayMenuSettings));

		option("Luce no");
		assertTrue(canvas.isLight);
		assertTrue(printed().contains("DeviceControl.setLights(0, 100)"));
		option("Suono no");
		option("Vibrazione no");
		assertTrue(canvas.isSound);
		assertTrue(canvas.isVibra);
		command(fight.backToMenuCommand, fight.displayMenuSettings);
		menu();
	}

	private static void option(String label) throws InterruptedException {
		// Selecting an option shows the settings list again; waiting for it keeps the next select
		// from reading the screen that was current before.
		select(label);
		shown("the options", () -> fight.displayMenuSettings);
	}

	@Test
	public void istruzioniShowTheKeys() throws InterruptedException {
		assertTrue(page("Istruzioni").contains("'5' per parare."));
	}

	@Test
	public void informazioniShowTheAbout() throws InterruptedException {
		assertTrue(page("Informazioni").startsWith("Fight v1.0"));
	}

	/** Opens the text page of this menu item, reads it and goes back with Torna. */
	private static String page(String item) throws InterruptedException {
		select(item);
		shown(item, () -> fight.instructions);
		Form form = fight.instructions;
		assertEquals(item, form.getTitle());
		command(fight.backToMenuCommand, form);
		menu();
		// The form is kept in a local variable, so its text can still be read after Torna has left
		// it.
		return ((StringItem) form.get(0)).getText();
	}
}
