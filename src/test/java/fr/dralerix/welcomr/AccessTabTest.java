/*
 * Exercises the Access tab under Robolectric with doors and an invitation read from
 * stubs/seed.txt. The first test toggles a fake door's range and watches its row's status text and
 * slider; the second walks through losing and regaining internet, Bluetooth, location and the
 * location permission. Each step changes a shadow or system state, waits with Host.settle, then
 * checks which prerequisite rows and list are shown and which settings screen a row opens.
 */
package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomr.holders.ActionViewHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FakeDoorController;

/** Job 8 (Access tab) and the requirement changes of job 12. */
@RunWith(RobolectricTestRunner.class)
public final class AccessTabTest {
  private static String[] seed() throws Exception {
    // The seed file is read from a path relative to the working directory, one entry per line.
    return Files.readAllLines(Paths.get("stubs/seed.txt")).toArray(new String[0]);
  }

  private static List<String> texts(MainActivity activity) {
    List<String> texts = new ArrayList<>();
    Host.visibleTexts(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  @Test
  public void accessTabShowsTheDeviceAndLocksItsSliderOutOfRange() throws Exception {
    String[] seed = seed();
    Host.seed(seed);
    FakeDoorController door = Host.doors(seed).get("a1b2c3d4");
    door.inRange = false;
    // The second space-separated field of the seed file's first line is used as the link's token.
    MainActivity activity = Host.launch("https://w.links.example/?t=" + seed[0].split(" ")[1]);
    Host.settle(2500);
    activity.findViewById(R.id.menu_access).performClick();
    Host.settle(1500);

    assertTrue(texts(activity).containsAll(Arrays.asList("My keys", "Main entrance", "Riverside office")));
    ActionViewHolder row = Host.actionRows(activity).get(0);
    assertEquals("Until 12/15/27 12:00 AM", row.hourAvailable.getText().toString());
    assertEquals("Out of range", row.status.getText().toString());
    assertFalse(row.slider.isEnabled());
    // The change on the fake door is picked up within the settle with no user action, unlocking
    // the slider.
    door.inRange = true;
    Host.settle(1500);
    assertEquals("Slide to open", row.status.getText().toString());
    assertTrue(row.slider.isEnabled());
  }

  @Test
  public void prerequisiteRowsReplaceTheListUntilTheRequirementComesBack() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Kept so the intent started by the permission row can later be compared with it.
    Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", app.getPackageName(), null));
    for (Intent settings : new Intent[] {appSettings, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)}) {
      ResolveInfo screen = new ResolveInfo();
      screen.activityInfo = new ActivityInfo();
      screen.activityInfo.packageName = "com.android.settings";
      screen.activityInfo.name = "Settings";
      // Only these two intents get a resolving screen, which is what gives their rows the settings
      // arrow; location settings has none, hence no arrow on its row below.
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, screen);
    }
    String[] seed = seed();
    Host.seed(seed);
    Host.doors(seed);
    MainActivity activity = Host.launch("https://w.links.example/?t=" + seed[0].split(" ")[1]);
    Host.settle(2500);
    activity.findViewById(R.id.menu_access).performClick();
    Host.settle(1500);
    TextView bluetoothRow = activity.findViewById(R.id.res_perm_ble_svc);
    TextView internetRow = activity.findViewById(R.id.res_perm_internet_svc);

    // No internet: a pull fails with the message; the list stays, its row shows with another missing requirement.
    ProxySelector proxies = ProxySelector.getDefault();
    // Every connection is sent through a proxy on the loopback address, so requests fail on top of
    // Host.network(false); finally restores the previous selector for later tests.
    ProxySelector.setDefault(new ProxySelector() {
      @Override public List<Proxy> select(URI uri) {
        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
      }

      @Override public void connectFailed(URI uri, SocketAddress address, IOException e) { }
    });
    try {
      Host.network(false);
      // The short settle lets the lost network reach the app before the pull starts.
      Host.settle(300);
      Host.pull(activity.accessFragment.swipeRefresh);
      Host.settle(1500);
    } finally {
      ProxySelector.setDefault(proxies);
    }
    assertFalse(activity.accessFragment.swipeRefresh.isRefreshing());
    assertTrue(texts(activity).contains("Update failed: no connection to the server"));
    // Missing internet alone leaves the list shown; the rows take over only once another
    // requirement is missing, as the Bluetooth step shows.
    assertTrue(activity.findViewById(R.id.content_access_list).isShown());

    // Bluetooth off: its row, with the settings arrow, replaces the list.
    BluetoothAdapter bluetooth = app.getSystemService(BluetoothManager.class).getAdapter();
    shadowOf(bluetooth).setEnabled(false);
    // The adapter is disabled and a state broadcast sent; the assertions below show that
    // TURNING_OFF already counts as off.
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
    Host.settle(300);
    assertTrue(bluetoothRow.isShown());
    assertTrue(internetRow.isShown());
    assertFalse(activity.findViewById(R.id.content_access_list).isShown());
    // Index 2 of getCompoundDrawables is the right-hand drawable, the settings arrow.
    assertNotNull(bluetoothRow.getCompoundDrawables()[2]);
    bluetoothRow.performClick();
    assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    shadowOf(bluetooth).setEnabled(true);
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    // Network returns too, so no requirement is left missing and the list comes back.
    Host.network(true);
    Host.settle(1000);
    assertFalse(bluetoothRow.isShown());
    assertTrue(activity.findViewById(R.id.content_access_list).isShown());

    // Location off: its row (no location settings screen here: no arrow).
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    Host.settle(300);
    TextView locationRow = activity.findViewById(R.id.res_perm_loc_svc);
    assertTrue(locationRow.isShown());
    assertNull(locationRow.getCompoundDrawables()[2]);
    assertFalse(activity.findViewById(R.id.content_access_list).isShown());
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    Host.settle(300);
    assertTrue(activity.findViewById(R.id.content_access_list).isShown());

    // Location permission withdrawn while the app was in the background, then given back in the app settings.
    Host.activity.pause().stop();
    Host.settle(500);
    // The permission changes only while the activity is stopped, so it is the restart that has to
    // notice it.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    Host.activity.restart().resume();
    Host.settle(1500);
    TextView permissionRow = activity.findViewById(R.id.res_perm_loc_forced);
    assertTrue(permissionRow.isShown());
    assertFalse(activity.findViewById(R.id.content_access_list).isShown());
    permissionRow.performClick();
    // The row opens the app's own details page, matched by its package URI.
    assertEquals(appSettings.getData(), shadowOf(app).getNextStartedActivity().getData());
    Host.activity.pause().stop();
    Host.settle(500);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    Host.activity.restart().resume();
    Host.settle(1500);
    assertFalse(permissionRow.isShown());
    assertTrue(activity.findViewById(R.id.content_access_list).isShown());
  }
}
