package fr.dralerix.welcomr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fr.dralerix.welcomr.activities.MainActivity;
import fr.dralerix.welcomr.fragments.ScanFragment;
import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 6: the Scan screen reads QR codes from the stand-in camera (-Dwelcomr.camera.image). */
@RunWith(RobolectricTestRunner.class)
public final class ScanCameraTest {
  private static final String LINK = "https://w.links.example/?";

  @After
  public void tearDown() {
    Host.activity.pause().stop().destroy();
    System.clearProperty("welcomr.camera.image");
    System.clearProperty("welcomr.detector.operational");
  }

  @Test
  public void scannedAccountLinkRegistersTheAccount() throws Exception {
    String key = token('k');
    Host.seed("account " + key + " Doe John");
    camera(LINK + "k=" + key);
    MainActivity activity = scan(Host.launch(null));
    View confirm = activity.findViewById(R.id.registerConfirm);
    await(confirm::isShown);

    confirm.performClick();
    await(() -> activity.findViewById(R.id.contentResult).isShown());
    assertEquals("[Scan, Success, Account registered]", texts(activity));
  }

  @Test
  public void resultActionStartsScanningAgain() throws Exception {
    String code = token('t');
    Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    Host.seed("invitation " + code + " {\"metadata\":{\"additionalParameters\":{\"name\":\"G\"},\"locations\":[{\"name\":\"L\","
        + "\"devices\":[{\"phy\":\"0a1b2c3d\",\"name\":\"D\"}]}]},\"keys\":[{\"phy\":\"0a1b2c3d\",\"opCode\":2,\"startDate\":\""
        + now.minusSeconds(3600) + "\",\"endDate\":\"" + now.plusSeconds(86400) + "\",\"salt\":1,\"sequence\":1,\"keyCombo\":0,"
        + "\"hash\":\"" + "ab".repeat(32) + "\",\"usageLimit\":0,\"proactiveMode\":0}]}");
    camera(LINK + "t=" + code);
    MainActivity activity = scan(Host.launch(null));
    ScanFragment scan = activity.scanFragment;
    await(() -> activity.findViewById(R.id.contentResult).isShown());
    assertTrue(texts(activity).contains("Access added"));

    camera(LINK + "t=" + code + "&x=1");
    activity.findViewById(R.id.arrowBack).performClick();
    await(() -> scan.codeNotValid.isShown());
    assertTrue(scan.isScanState());
  }

  @Test
  public void otherTextFlashesNotValidAndEmptyFrameDoesNothing() throws Exception {
    Host.seed();
    camera(null);
    MainActivity activity = scan(Host.launch(null));
    ScanFragment scan = activity.scanFragment;
    GraphicOverlay<?> overlay = activity.findViewById(R.id.faceOverlay);
    Host.settle(500);
    assertTrue(scan.isScanState());
    assertEquals(View.GONE, scan.codeNotValid.getVisibility());
    assertEquals(0, overlay.getGraphics().size());

    camera("https://example.org/?k=" + token('k'));
    await(() -> scan.codeNotValid.isShown());
    assertTrue(scan.isScanState());
    assertEquals(1, overlay.getGraphics().size());

    camera(null);
    await(() -> !scan.codeNotValid.isShown() && overlay.getGraphics().isEmpty());
    assertTrue(scan.isScanState());
    assertEquals(View.GONE, scan.codeNotValid.getVisibility());
    assertEquals(0, overlay.getGraphics().size());
  }

  @Test
  public void noPermissionOrNoDetectorShowsNoCameraPanel() throws Exception {
    Host.seed();
    MainActivity activity = Host.launch(null);
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
    scan(activity);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertTrue(activity.scanFragment.contentNoCamera.isShown());

    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    assertTrue(scan(activity).scanFragment.contentNoCamera.isShown());

    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    assertEquals(View.GONE, scan(activity).scanFragment.contentNoCamera.getVisibility());

    System.setProperty("welcomr.detector.operational", "false");
    assertTrue(scan(activity).scanFragment.contentNoCamera.isShown());
    await(() -> texts(activity).contains(activity.getString(R.string.face_detector_dependencies)));
    assertTrue(texts(activity).contains(activity.getString(R.string.face_detector_dependencies)));

    app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
    assertTrue(scan(activity).scanFragment.contentNoCamera.isShown());
    await(() -> texts(activity).contains(activity.getString(R.string.no_storage)));
    assertTrue(texts(activity).contains(activity.getString(R.string.no_storage)));
  }

  @Test
  public void allowingTheCameraFromTheDialogStartsIt() throws Exception {
    String line = Host.invitation(token('c'), "0c1b2c3d", 0);
    Host.seed(line);
    camera("https://example.org/?k=" + token('k'));
    Host.launch(LINK + "t=" + token('c'));
    MainActivity activity = Host.launch(null); // a user who holds an access
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
    activity.findViewById(R.id.menu_scan).performClick();
    surface(activity);
    Host.activity.pause(); // the system's dialog is in front: Allow
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    Host.activity.resume();
    await(() -> activity.scanFragment.codeNotValid.isShown());
    assertTrue(activity.scanFragment.codeNotValid.isShown());
  }

  /** Leaves the Scan screen if shown, taps Scan, then creates the preview's surface as the window would. */
  private static MainActivity scan(MainActivity activity) {
    if (activity.currentFragment == activity.scanFragment) {
      activity.findViewById(R.id.arrowBack).performClick();
    }
    await(() -> activity.findViewById(R.id.action_scan) != null);
    activity.findViewById(R.id.action_scan).performClick();
    return surface(activity);
  }

  /** Creates the Scan screen's preview surface as the window would. */
  private static MainActivity surface(MainActivity activity) {
    Host.settle(300);
    ShadowSurfaceView surface = Shadow.extract(activity.scanFragment.mPreview.getChildAt(0));
    for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(surface.getFakeSurfaceHolder());
    }
    return activity;
  }

  /** Lets the app run, its clock advancing, until done holds (at most about 10 s). */
  private static void await(BooleanSupplier done) {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Host.settle(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** Points the stand-in camera at a fresh PNG of a QR code holding text (blank when null). */
  private static void camera(String text) throws Exception {
    BitMatrix matrix = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 240; y++) {
      for (int x = 0; x < 240; x++) {
        image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
      }
    }
    File file = File.createTempFile("camera", ".png");
    file.deleteOnExit();
    ImageIO.write(image, "png", file);
    System.setProperty("welcomr.camera.image", file.getPath());
  }

  private static String token(char c) {
    return String.valueOf(c).repeat(43) + "=";
  }

  private static String texts(MainActivity activity) {
    List<String> out = new ArrayList<>();
    Host.visibleTexts(activity.getWindow().getDecorView(), out);
    return out.toString();
  }
}
