/*
 * Checks the snackbar queue's timing on the main looper's virtual clock. Each test launches the
 * activity and enqueues texts on the shared SnackbarQueue.INSTANCE. shownAfter then advances the
 * clock and reports which of the three test texts are visible under the coordinator view.
 * Host.activity.pause and resume move the screen through its lifecycle between checks.
 */
package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fr.dralerix.welcomr.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.SnackbarQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the snackbar queue shows one message at a time, drops a repeat of the last one and waits while the screen is paused. */
@RunWith(RobolectricTestRunner.class)
public final class SnackbarQueueTest {
  /**
   * Set by each test from Host.launch before shownAfter reads from it.
   */
  private MainActivity activity;

  /** The messages on screen after ms more milliseconds of the clock. */
  private List<String> shownAfter(long ms) {
    // idleFor moves the virtual clock, so seconds of snackbar time pass without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    List<String> texts = new ArrayList<>();
    Host.visibleTexts(activity.findViewById(R.id.coordinator), texts);
    // Keeps only the three test texts, dropping every other visible text on the screen.
    texts.retainAll(List.of("first", "second", "third"));
    return texts;
  }

  @Test
  public void messagesShowOneAfterAnotherAndWaitWhilePaused() throws Exception {
    Host.seed();
    activity = Host.launch(null);
    SnackbarQueue.INSTANCE.enqueue("first");
    SnackbarQueue.INSTANCE.enqueue("second");
    // The repeat of "second" is dropped, so "second" is shown only once.
    SnackbarQueue.INSTANCE.enqueue("second");
    // The offsets add up: "first" at 1000 ms, "second" at 4000 ms, and nothing at 7000 ms, so the
    // repeat never comes back.
    assertEquals(List.of("first"), shownAfter(1000));
    assertEquals(List.of("second"), shownAfter(3000));
    assertEquals(List.of(), shownAfter(3000));

    Host.activity.pause();
    SnackbarQueue.INSTANCE.enqueue("third");
    // While paused, "third" stays unshown for 1000 ms, then appears within 1000 ms of resuming.
    assertEquals(List.of(), shownAfter(1000));
    Host.activity.resume();
    assertEquals(List.of("third"), shownAfter(1000));
  }

  @Test
  public void messageShownWhenPausedKeepsItsTurn() throws Exception {
    Host.seed();
    activity = Host.launch(null);
    SnackbarQueue.INSTANCE.enqueue("first");
    SnackbarQueue.INSTANCE.enqueue("second");
    assertEquals(List.of("first"), shownAfter(1000));
    Host.activity.pause();
    Host.activity.resume();
    // At 1500 ms "first" is still shown after the pause and resume, so it keeps its turn; "second"
    // appears by 4000 ms.
    assertEquals(List.of("first"), shownAfter(500));
    assertEquals(List.of("second"), shownAfter(2500));
  }
}
