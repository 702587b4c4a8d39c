/*
 * Robolectric tests drive the launcher activity of a mole-hitting game by clicking its start
 * button and grid holes, then advancing the main looper's fake clock to check the hole texts,
 * score label, button label, toasts and the timing of the next mole move. JUnit creates a new test
 * instance per method, so each test gets its own freshly set-up activity. Helpers read every hole
 * in the grid, assert that a single mole is shown, and measure how far away the one pending
 * scheduled run is.
 */
package com.velneria.dadishu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MOLE = "🐹";
    /**
     * Expected hole texts when no mole is shown: nine empty strings.
     */
    private static final List<String> NO_MOLE = Collections.nCopies(9, "");

    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final TextView score = activity.findViewById(R.id.tvScore);
    private final Button start = activity.findViewById(R.id.btnStart);

    private Button hole(int index) {
        return (Button) ((GridLayout) activity.findViewById(R.id.gridLayout)).getChildAt(index);
    }

    private List<String> holeTexts() {
        List<String> texts = new ArrayList<>();
        // Stops when getChildAt returns null past the last child, so every grid child is read
        // without assuming a count.
        for (int i = 0; hole(i) != null; i++) {
            texts.add(hole(i).getText().toString());
        }
        return texts;
    }

    /** Asserts exactly one hole shows the mole and returns its index. */
    private int onlyMole() {
        List<String> texts = holeTexts();
        assertEquals(1, texts.stream().filter(MOLE::equals).count());
        return texts.indexOf(MOLE);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Milliseconds until the next pending run, checking it is the only one. */
    private static long onlyRunDueIn() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Equal first and last scheduled times rule out runs queued for different moments.
        assertEquals(looper.getNextScheduledTaskTime(), looper.getLastScheduledTaskTime());
        // Subtracting the fake uptime turns the absolute due time into a delay from now.
        return looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private void startAndShowMole() {
        start.performClick();
        // Running tasks due now lets the first mole posted by start appear before any assertion.
        idle(0);
    }

    @Test
    public void launchShowsScoreStartButtonAndNineEmptyHoles() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velneria.dadishu");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("得分: 0", score.getText().toString());
        assertEquals("开始游戏", start.getText().toString());
        assertEquals(NO_MOLE, holeTexts());
    }

    @Test
    public void startShowsOneMoleAndStopClearsTheHolesForGood() {
        // Seeding a nonzero score proves that starting resets it.
        score.setText("得分: 7");
        startAndShowMole();
        assertEquals("得分: 0", score.getText().toString());
        assertEquals("停止游戏", start.getText().toString());
        onlyMole();

        start.performClick();
        assertEquals("开始游戏", start.getText().toString());
        // Idling well past several 800 ms periods would expose any mole task still running after
        // stop.
        idle(5000);
        assertEquals(NO_MOLE, holeTexts());
    }

    @Test
    public void moleMovesEvery800Milliseconds() {
        startAndShowMole();
        for (int i = 0; i < 3; i++) {
            onlyMole();
            // Each pass idles exactly the measured delay, so three passes cover 2400 ms of moves.
            assertEquals(800, onlyRunDueIn());
            idle(800);
        }
    }

    @Test
    public void hitScoresClearsTheHoleAndShowsTheNextMoleInOneLoop() {
        startAndShowMole();
        // Hitting mid-period, 300 ms in, shows that the next move is rescheduled a full 800 ms
        // after the hit rather than at the remaining 500 ms.
        idle(300);
        int mole = onlyMole();
        hole(mole).performClick();
        assertEquals("得分: 1", score.getText().toString());
        assertEquals("", hole(mole).getText().toString());
        idle(0);
        onlyMole();
        assertEquals(800, onlyRunDueIn());
    }

    @Test
    public void missShowsToastWhilePlayingOnlyAndKeepsTheScore() {
        // Before the game starts, a click gives no toast.
        hole(0).performClick();
        assertNull(ShadowToast.getLatestToast());

        startAndShowMole();
        // For example, a mole at index 8 targets hole 0, which is always a different hole from the
        // mole.
        hole((onlyMole() + 1) % 9).performClick();
        assertEquals("打空啦！", ShadowToast.getTextOfLatestToast());
        assertEquals("得分: 0", score.getText().toString());
    }

    @Test
    public void destroyWhilePlayingLeavesTheHolesAlone() {
        startAndShowMole();
        List<String> before = holeTexts();
        controller.pause().stop().destroy();
        // After destroy, advancing the clock must leave the holes exactly as they were.
        idle(8000);
        assertEquals(before, holeTexts());
    }
}
