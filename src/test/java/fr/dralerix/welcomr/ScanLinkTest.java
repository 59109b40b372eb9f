/*
 * Drives MainActivity under Robolectric through the invitation (t=), registration (k=) and session
 * (s=) link flows. Each test first gives Host its seed lines, in the form "kind code data". It
 * then launches the activity, either with a link as launch data or with null. Links are entered
 * through type, and assertShows polls the visible texts until the expected ones appear. tap
 * settles 100 ms after every click, and assertShows waits up to 5 s, so expectations hold even
 * though backend replies arrive later on the looper. code() gives each test fresh codes, so seeded
 * entries never collide between tests.
 */
package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fr.dralerix.welcomr.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import unnamed.SslNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5 and 7: links typed on the Scan screen or opening the app, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public final class ScanLinkTest {
  /**
   * The query parameter is appended straight after "?", for example LINK + "t=" + code.
   */
  private static final String LINK = "https://w.links.example/?";

  /** Job 5: t adds the invitation, k registers the account, s opens a session; each ends on its result. */
  @Test
  public void typedLinksAddAccessRegisterAndOpenSession() throws Exception {
    // One fresh code per flow, each seeded under its own line kind on the next line.
    String t = code(), k = code(), s = code();
    Host.seed("invitation " + t + " " + invitation(), "account " + k + " Martin Claire", "session " + s);
    MainActivity a = Host.launch(null);
    tap(a, R.id.action_scan);
    type(a, LINK + "t=" + t);
    assertShows(a, "Success", "Access added", "Keys", "Invitations");
    // The operation's name comes from the seeded invitation payload, and this test expects only
    // one operation to exist.
    assertEquals("Team offsite", a.connection.getRegistry().getOperations().values().iterator().next().getName());
    // Exactly one file must be stored under the private rawOperations directory, and its raw bytes
    // must not contain the operation's name as plain text.
    File[] stored = a.getDir("rawOperations", Context.MODE_PRIVATE).listFiles();
    assertEquals(1, stored.length);
    assertFalse(new String(Files.readAllBytes(stored[0].toPath())).contains("Team offsite"));

    // No action_scan tap follows, so after going back the link field must already be on screen for
    // the next type call.
    tap(a, R.id.arrowBack);
    type(a, LINK + "k=" + k);
    // A k= link stops on a confirmation; only tapping registerConfirm sends the registration and
    // brings up the result.
    tap(a, R.id.registerConfirm);
    assertShows(a, "Success", "Account registered");
    tap(a, R.id.arrowBack);
    assertShows(a, "Claire Martin");

    type(a, LINK + "s=" + s);
    tap(a, R.id.openConfirm);
    assertShows(a, "Success", "Session opened", "Claire Martin");
    // Besides the screen text, the recorded entries must hold "session " + s, so the open request
    // went out with that exact code.
    assertTrue(Host.recorded().contains("session " + s));
  }

  /** Job 7: the app opened with an invitation link fetches it and leaves the no-access screen. */
  @Test
  public void deepLinkAddsAccess() throws Exception {
    String t = code();
    Host.seed("invitation " + t + " " + invitation());
    // The link is the launch data, so the flow starts with no tap on action_scan.
    MainActivity a = Host.launch(LINK + "t=" + t);
    assertShows(a, "Success", "Access added", "Keys");
    // The result view's background must be a ColorDrawable, or the cast throws ClassCastException;
    // its colour must equal R.color.gblue.
    assertEquals(a.getColor(R.color.gblue), ((ColorDrawable) a.findViewById(R.id.result).getBackground()).getColor());
    assertEquals(1, a.connection.getRegistry().getOperations().size());
  }

  /** A link that carries its expiry runs its flow too. */
  @Test
  public void linkWithExpiryAddsAccess() throws Exception {
    String t = code();
    Host.seed("invitation " + t + " " + invitation());
    // expire is in seconds since the epoch: currentTimeMillis() / 1000 plus 3600, so one hour
    // ahead.
    assertShows(Host.launch(LINK + "t=" + t + "&expire=" + (System.currentTimeMillis() / 1000 + 3600)), "Success", "Access added");
  }

  /** An account stored while its name was not known yet still opens sessions at the next start. */
  @Test
  public void accountStoredWithoutItsNameStillOpensSessions() throws Exception {
    Host.seed();
    // An "auth" file with a token and a null userName is written before launch, so the app finds
    // it already stored when it starts.
    Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "auth").toPath(),
        "{\"userToken\":\"stored-token\",\"userName\":null}".getBytes());
    MainActivity a = Host.launch(null);
    tap(a, R.id.action_scan);
    type(a, LINK + "s=" + code());
    // Reaching the "Open the session" confirmation is enough; the null name must not block the s=
    // flow.
    assertShows(a, "Open the session");
  }

  /** The backend reached under a name that its certificate does not hold is refused before it answers. */
  @Test
  public void backendUnderAnotherNameIsRefused() throws Exception {
    Host.seed();
    // A one-element array, because the error lambda can capture only effectively final locals.
    VolleyError[] error = new VolleyError[1];
    // A queue built by SslNetwork.requestQueue, with null as its second argument; the request
    // below is sent through it to localhost.
    RequestQueue queue = SslNetwork.requestQueue(RuntimeEnvironment.getApplication(), null);
    queue.add(new StringRequest("https://localhost/heartbeat", response -> { }, e -> error[0] = e));
    // At most 100 rounds of 50 ms each, so up to 5 s of settling for the error callback.
    for (int i = 0; i < 100 && error[0] == null; i++) {
      Host.settle(50);
    }
    // Stops the queue's dispatch threads so that they do not outlive the test.
    queue.stop();
    // A null networkResponse means the request failed before any HTTP response arrived.
    assertNull(error[0].networkResponse);
  }

  /** An invitation the app already holds is not added again. */
  @Test
  public void sameInvitationTwiceIsAlreadyRegistered() throws Exception {
    String t = code();
    Host.seed("invitation " + t + " " + invitation());
    MainActivity a = Host.launch(LINK + "t=" + t);
    assertShows(a, "Access added");
    tap(a, R.id.arrowBack);
    type(a, LINK + "t=" + t);
    assertShows(a, "This access is already registered");
    assertEquals(1, a.connection.getRegistry().getOperations().size());
  }

  /** A malformed typed link only flashes "not valid"; unknown or withdrawn codes end on their error messages. */
  @Test
  public void typedLinkErrors() throws Exception {
    String gone = code(), k = code();
    Host.seed("invitation " + gone + " " + invitation(), "withdraw " + gone, "account " + k + " Martin");
    MainActivity a = Host.launch(null);
    tap(a, R.id.action_scan);
    ((EditText) a.findViewById(R.id.editLink)).setText(LINK + "t=" + gone.substring(1));
    a.findViewById(R.id.validQrCode).performClick();
    assertTrue(a.findViewById(R.id.codeNotValid).isShown());
    // After 1000 ms the message must be hidden again, and the fragment must still be in its scan
    // state.
    Host.settle(1000);
    assertFalse(a.findViewById(R.id.codeNotValid).isShown());
    assertTrue(a.scanFragment.isScanState());

    // The cases run in order on one activity. The fifth registers the seeded account, so an
    // unseeded s= code gives "The session is closed" before that case and "Unable to open the
    // session" after it. "gone" was seeded and then withdrawn, so its t= link gives the
    // expired-or-revoked text, while unseeded codes give the other errors.
    String[][] cases = {{"t=" + code(), "Unable to add this access"}, {"t=" + gone, "This invitation has expired or was revoked"},
        {"k=" + code(), "Registration refused: code invalid or used"}, {"s=" + code(), "The session is closed"},
        {"k=" + k, "Account registered"}, {"s=" + code(), "Unable to open the session"}};
    for (String[] c : cases) {
      type(a, LINK + c[0]);
      // k= and s= links stop on a confirmation, and whichever confirm button is shown is tapped;
      // t= links go straight to their result.
      if (a.findViewById(R.id.registerConfirm).isShown() || a.findViewById(R.id.openConfirm).isShown()) {
        tap(a, a.findViewById(R.id.registerConfirm).isShown() ? R.id.registerConfirm : R.id.openConfirm);
      }
      assertShows(a, c[1]);
      // Back, then action_scan, so that every case starts from the scan screen.
      tap(a, R.id.arrowBack);
      tap(a, R.id.action_scan);
    }
  }

  /** A malformed deep link ends on the "not valid" result. */
  @Test
  public void malformedDeepLinkIsNotValid() throws Exception {
    Host.seed();
    // "t=short=" is not in the shape that code() produces, so the deep link must end on the error
    // result.
    assertShows(Host.launch(LINK + "t=short="), "Error", "This code is not valid");
  }

  /** Server down: the no-connection message; the invitation waits, not retrieved, and the 4-hourly update fetches it. */
  @Test
  public void serverDownLeavesInvitationForLaterUpdate() throws Exception {
    String t = code();
    Host.seed();
    MainActivity a = Host.launch(null);
    tap(a, R.id.action_scan);
    // The server is stopped only after reaching the scan screen, so only the link's own request
    // fails.
    Host.stopServer();
    type(a, LINK + "t=" + t);
    assertShows(a, "Error", "No connection: the access will be downloaded later");
    assertTrue(a.connection.getRegistry().getOperations().isEmpty());
    // The operation list stays empty, yet one raw entry is kept on disk; this pending entry is
    // what the later update fetches.
    assertEquals(1, a.getDir("rawOperations", Context.MODE_PRIVATE).list().length);

    // The invitation is seeded only now, so only the later update can retrieve it.
    Host.seed("invitation " + t + " " + invitation());
    // Advances the main looper's clock by 4 hours, so the periodic update runs without real
    // waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
    assertShows(a, "Keys", "Invitations");
    assertEquals("Team offsite", a.connection.getRegistry().getOperations().values().iterator().next().getName());
  }

  /** Types the link and taps Validate. */
  static void type(MainActivity a, String link) {
    ((EditText) a.findViewById(R.id.editLink)).setText(link);
    // tap also settles, so the result flow has started by the time type returns.
    tap(a, R.id.validQrCode);
  }

  /** Taps a view and lets its frame end (a tap is taken only after the previous one's frame). */
  static void tap(MainActivity a, int id) {
    a.findViewById(id).performClick();
    // 100 ms of settling after each click, so the click's frame ends before the next tap is taken.
    Host.settle(100);
  }

  /** Lets the app run until it shows all the texts (at most 5 s), then checks that it does. */
  static void assertShows(MainActivity a, String... texts) {
    List<String> shown = new ArrayList<>();
    // The deadline is 5000 ms of wall-clock time. The loop stops as soon as every text is shown,
    // and it always settles once before the first look.
    for (long end = System.currentTimeMillis() + 5000; !shown.containsAll(Arrays.asList(texts)) && System.currentTimeMillis() < end; ) {
      Host.settle(50);
      // The list is refilled on each round, so only texts visible at the last check count.
      shown.clear();
      Host.visibleTexts(a.getWindow().getDecorView(), shown);
    }
    // On failure, the message lists the texts seen last.
    assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
  }

  static String invitation() throws Exception {
    // Reads the first line of stubs/seed.txt, relative to the working directory, and keeps its
    // third field. The split limit of 3 keeps any spaces in that field: "a b c d" gives "c d".
    return Files.readAllLines(Paths.get("stubs/seed.txt")).get(0).split(" ", 3)[2];
  }

  static String code() {
    // 32 random bytes give 43 URL-safe Base64 characters without padding, and the appended "="
    // makes 44. The URL-safe alphabet uses "-" and "_" rather than "+" and "/", so the code needs
    // no escaping in the query.
    byte[] b = new byte[32];
    new SecureRandom().nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b) + "=";
  }
}
