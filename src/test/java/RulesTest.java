/*
 * Checks the game's rules one frame at a time: each fight is paused, then the test sets fighter
 * states, positions and HP and calls the canvas's game method directly through frame or frames.
 * Because a single frame decides a hit or a round, the expected HP and states are exact numbers.
 * Tests that drive frames by hand switch the loop back on before they reach the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, played frame by frame with the frame loop halted. */
public class RulesTest extends FightRun {

	@Before
	public void fromTheDemoMenu() throws InterruptedException {
		toDemoMenu();
	}

	private static void pausedFight() throws InterruptedException {
		newGame();
		pause();
	}

	private static void enemyAttacks(int attack) {
		frame(canvas.NONE, attack);
	}

	private static void playerAttacks(int attack) {
		frame(attack, canvas.NONE);
	}

	/** Plays frames until the state is reached. */
	private static void frames(String what, BooleanSupplier state) {
		// At most 5000 frames are played, so a state that is never reached fails with its
		// description instead of hanging.
		for (int i = 0; i < 5000 && !state.getAsBoolean(); i++)
			canvas.game();
		assertTrue(what, state.getAsBoolean());
	}

	@Test
	public void aPunchTakesEightAKickFiveAndHpStopsAtZero() throws InterruptedException {
		pausedFight();
		// A punch takes 40 down to 32 (8) and a kick takes 32 down to 27 (5), and the same amounts
		// apply to the enemy.
		enemyAttacks(canvas.PUNCH);
		assertEquals(32, canvas.hpPlayer);
		assertEquals(canvas.HITTED, canvas.statePlayer);
		enemyAttacks(canvas.KICK);
		assertEquals(27, canvas.hpPlayer);
		playerAttacks(canvas.PUNCH);
		assertEquals(32, canvas.hpEnemy);
		playerAttacks(canvas.KICK);
		assertEquals(27, canvas.hpEnemy);

		// 3 minus a punch's 8 is clamped at 0, and the player ends on the floor.
		canvas.hpPlayer = 3;
		enemyAttacks(canvas.PUNCH);
		assertEquals(0, canvas.hpPlayer);
		assertEquals(canvas.ONFLOOR, canvas.statePlayer);
	}

	@Test
	public void aBlockCancelsTheAttack() throws InterruptedException {
		pausedFight();
		// Blocking against an attack in the same frame leaves HP at 40, for either fighter.
		frame(canvas.BLOCK, canvas.PUNCH);
		assertEquals(40, canvas.hpPlayer);
		frame(canvas.PUNCH, canvas.BLOCK);
		assertEquals(40, canvas.hpEnemy);
	}

	@Test
	public void withSoundAndVibrationOffHitsMakeNone() throws InterruptedException {
		pausedFight();
		canvas.isSound = false;
		canvas.isVibra = false;
		out.reset();
		enemyAttacks(canvas.PUNCH);
		playerAttacks(canvas.PUNCH);
		// The flags are restored before the asserts, so that a failure cannot leave later tests in
		// the shared MIDlet silent.
		canvas.isSound = true;
		canvas.isVibra = true;
		assertEquals(32, canvas.hpPlayer);
		assertEquals(32, canvas.hpEnemy);
		assertEquals("", printed());
	}

	@Test
	public void twoWonRoundsOfThreeWinTheMatchAndTheNextLevelFollows() throws InterruptedException {
		pausedFight();
		// With 8 HP left, one punch ends the round; frames then plays the pause between rounds
		// until fighting resumes.
		canvas.hpEnemy = 8;
		playerAttacks(canvas.PUNCH);
		assertEquals(canvas.ROUNDWON, canvas.gameState);
		frames("round 2", () -> canvas.gameState == canvas.GAME);
		assertEquals(1, canvas.roundPlayer);

		canvas.hpPlayer = 8;
		enemyAttacks(canvas.PUNCH);
		assertEquals(canvas.ROUNDWON, canvas.gameState);
		frames("round 3", () -> canvas.gameState == canvas.GAME);
		assertEquals(1, canvas.roundEnemy);

		// A second won round out of three gives PLAYERWIN, and play moves on to level index 1 with
		// both round counts at 0.
		canvas.hpEnemy = 8;
		playerAttacks(canvas.PUNCH);
		assertEquals(canvas.PLAYERWIN, canvas.gameState);
		frames("level 2's story", () -> canvas.gameState == canvas.NEWLEVEL && canvas.level == 1);
		assertEquals("Prima di morire,", canvas.levelMsgs[0]);
		assertEquals(0, canvas.roundPlayer + canvas.roundEnemy);
	}

	@Test
	public void winningTheLastLevelRollsTheEndPagesAndWrapsToTheDemo() throws InterruptedException {
		pausedFight();
		// On the last level with one round already won, a single punch ends the whole game. The
		// end pages then run to page 4, by which point level has already wrapped to 0.
		canvas.level = canvas.lastLevel;
		canvas.roundPlayer = 1;
		canvas.hpEnemy = 8;
		playerAttacks(canvas.PUNCH);
		assertTrue(canvas.playerWinGame);
		frames("the last end page", () -> canvas.page == 4);
		assertEquals(0, canvas.level);
		frames("the demo", () -> canvas.gameState == canvas.DEMOMODE);
		assertFalse(canvas.playerWinGame);
		assertEquals(0, canvas.page);
		canvas.gameOff = false;
		menu();
	}

	@Test
	public void keysAreIgnoredOutsideAFight() throws InterruptedException {
		// Keys are ignored both in the demo and during the story after Nuovo gioco.
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertEquals(canvas.NONE, canvas.commandPlayer);
		select("Nuovo gioco");
		canvas.keyPressed(Canvas.KEY_NUM6);
		assertEquals(canvas.NONE, canvas.commandPlayer);
	}

	@Test
	public void playSoundMatchesNamesInAnyCase() {
		out.reset();
		fight.oemClass.playSound("ALARM");
		fight.oemClass.playSound("Warning");
		fight.oemClass.playSound("ring");
		// Name matching ignores case, and a name that isn't matched prints no line, so the three
		// calls give only two lines.
		assertEquals("Sound.play(1) freq=1568 duration=10\nSound.play(1) freq=3951 duration=10\n",
				printed().replace("\r", ""));
	}

	@Test
	public void withoutANokiaPhoneTheOptionsHaveOnlySound() throws InterruptedException {
		// The phone type is restored before the assert, so other tests still see the Nokia setup.
		fight.oemClass.phoneConnected = "j2me";
		act(fight::displaySettingsScreen);
		fight.oemClass.phoneConnected = "nokia";
		assertArrayEquals(new String[] {"Suono si"}, labels(fight.displayMenuSettings));
	}
}
