/*
 * Walks the app from its launcher activity through every activity it starts, one after another,
 * against a fresh ApiServer and a network fix at 39.91, 116.40. For each screen it prints the
 * texts and saves a PNG numbered in the order of the visits.
 */
package cn.welbelor.discount;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone in Beijing would, on the API stand-in: the launcher activity, then each
 * activity the app starts, printing what each screen shows and saving it as target/screens/N-Name.png.
 * On the first-run brand picker it taps Finish, as a user would. Run: mvn test -Plauncher
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        AppHost.locate(39.91, 116.40);

        Activity screen = AppHost.launch();
        // The loop ends when follow finds no further started activity that has a component.
        for (int n = 1; screen != null; n++) {
            // The picker is matched by its simple class name. It is captured only after Finish
            // turns visible and before Finish is tapped, so the picture shows the loaded picker.
            if (screen.getClass().getSimpleName().equals("RecommendBrandListActivity")) {
                View finish = screen.findViewById(R.id.finish_button);
                AppHost.waitFor(() -> finish.getVisibility() == View.VISIBLE, 15000);
                show(screen, n++);
                finish.performClick();
            } else {
                show(screen, n);
            }
            screen = AppHost.follow();
        }
    }

    private static void show(Activity screen, int n) throws Exception {
        // Settles first, so that the capture and the printed text include the results of loads
        // that are still running.
        AppHost.settle();
        File png = AppHost.screenshot(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
        System.out.println(AppHost.describe(screen.getWindow().getDecorView()));
    }
}
