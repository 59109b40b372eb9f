/*
 * Launches the app once, as a JUnit test, for a person to look at the result. The seed lines go to
 * both Host.seed and Host.doors, and the screen is given -Dwait milliseconds to settle (3000 by
 * default) before anything is read. The texts and the picture both come from the same decor view,
 * after that wait. NATIVE graphics mode lets root.draw produce real pixels for the PNG.
 */
package fr.dralerix.welcomr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): stand-ins up, MainActivity launched with the real Service bound, then the
 * screen's visible texts printed and its picture written to target/screen.png. -Dlink=URL is the launch
 * intent's data; -Dseed=FILE gives the backend stand-in its data (default stubs/seed.txt) and puts its keys' doors in range.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class Start {
  /**
   * There is no assertion: the run fails only on an exception, such as a missing seed file or a
   * missing target folder for the PNG.
   */
  @Test
  public void start() throws Exception {
    String[] seed = Files.readAllLines(Paths.get(System.getProperty("seed", "stubs/seed.txt"))).toArray(new String[0]);
    Host.seed(seed);
    Host.doors(seed);
    String link = System.getProperty("link", "");
    View root = Host.launch(link.isEmpty() ? null : link).getWindow().getDecorView();
    // Long.getLong gives 3000 when the wait property is absent or is not a number.
    Host.settle(Long.getLong("wait", 3000));
    List<String> texts = new ArrayList<>();
    Host.visibleTexts(root, texts);
    System.out.println("---- screen ----");
    texts.forEach(System.out::println);
    // The bitmap takes the root's laid-out size; a zero width or height makes createBitmap throw
    // IllegalArgumentException.
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // PNG is lossless, so Android ignores the quality argument of 100.
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("---- screenshot: target/screen.png ----");
  }
}
