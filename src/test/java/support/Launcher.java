package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ydv.ints.Hwb_SplashAct;

/**
 * Starts the app as its launcher would, against the stand-in server: the splash, then the first
 * screen after it, whose visible texts are printed and whose picture goes to target/screen.png.
 * Run with: mvn -B test -Dtest=Launcher (the class is not part of the test suite).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

    @Test
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(Hwb_SplashAct.class).setup().get();
        // Only the latest dialog is looked at; once the rules are agreed, no rules dialog appears.
        Dialog rules = ShadowDialog.getLatestDialog();
        if (rules != null && rules.isShowing()) {
            // A first start asks for the rules; the person at the screen agrees.
            rules.findViewById(R.id.tv_rule_ok).performClick();
        }
        Activity screen = next(splash);
        // A condition that is true at once still runs one round, so running requests finish and
        // 100 ms of looper time pass before drawing.
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root);
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree, so only visible text is
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
