/*
 * Launches MainActivity under Robolectric with native graphics, prints the action bar's title and
 * subtitle and then the text of the view tree, and finally renders the whole window into a PNG.
 * The view tree is walked only after the main looper has been idled, so the printed texts and the
 * picture show the screen after startup work has run.
 */
package com.fendetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetec.app.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (see README): launches the app, prints its screen and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test public void start() throws Exception {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Runs tasks posted to the main looper during setup; without it, work the activity queues for
    // later may not have happened when the screen is read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("title: " + activity.getSupportActionBar().getTitle());
    System.out.println("subtitle: " + activity.getSupportActionBar().getSubtitle());
    View root = activity.getWindow().getDecorView();
    print(root);
    // The bitmap takes the decor view's laid-out size; a width or height of zero makes
    // createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new android.graphics.Canvas(bitmap));
    // The path is relative to the working directory, and the target folder must already exist or
    // FileOutputStream throws.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // The quality value is ignored for PNG, which is lossless.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("picture: target/screen.png");
  }

  private static void print(View view) {
    // An INVISIBLE or GONE view is skipped together with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) return;
    // Subclasses such as buttons also match, and empty texts print nothing.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      // Depth-first, visiting children in index order.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
  }
}
