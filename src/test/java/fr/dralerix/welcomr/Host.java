package fr.dralerix.welcomr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomrcore.internal.service.Service;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** What Android does for the app, done under Robolectric: host facts, the bound Service, the launch. */
public final class Host {
  public static ServiceController<Service> service;
  public static ActivityController<MainActivity> activity;

  /** Launches MainActivity (with link as its intent data when given) and binds the real Service to it. */
  public static MainActivity launch(String link) {
    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9d81e4b706");
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    service = Robolectric.buildService(Service.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class),
        service.get().onBind(new Intent(app, Service.class)));
    Intent intent = new Intent(app, MainActivity.class);
    if (link != null) {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
    Intent started = shadowOf(app).getNextStartedService();
    if (started != null) {
      service.get().onStartCommand(started, 0, 1);
    }
    settle(1500);
    return activity.get();
  }

  /** Runs the main looper for about ms milliseconds of wall time, so background threads can post back. */
  public static void settle(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    } while (System.currentTimeMillis() < end);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Collects the texts of the shown TextViews below v. */
  public static void visibleTexts(View v, List<String> out) {
    if (!v.isShown()) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      out.add(((TextView) v).getText().toString());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        visibleTexts(((ViewGroup) v).getChildAt(i), out);
      }
    }
  }
}
