package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;

import fr.dralerix.welcomr.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: with no invitation stored the app ends on the no-access screen and the service is in the foreground. */
@RunWith(RobolectricTestRunner.class)
public final class AppStartTest {
  @After
  public void finish() {
    Host.finish();
  }

  @Test
  public void startWithoutInvitationShowsNoAccessScreen() throws Exception {
    Host.seed();
    MainActivity activity = Host.launch(null);

    assertSame(activity.noAccessFragment, activity.currentFragment);
    assertTrue(activity.findViewById(R.id.action_scan).isShown());
    assertTrue(activity.findViewById(R.id.action_discover).isShown());
    assertEquals(View.GONE, activity.findViewById(R.id.main_menu).getVisibility());
    assertNotNull(shadowOf(Host.service.get()).getLastForegroundNotification());
    NotificationManager notifications = activity.getSystemService(NotificationManager.class);
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
  }
}
