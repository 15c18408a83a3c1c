/*
 * Runs the Start test through JUnitCore as a plain Java program, so the app's first screen can be
 * seen without a device. Start builds whatever activity the package's launch intent resolves to,
 * then prints the test server's address, the activity's class name and the text of every visible
 * text view in its window. The process exit code reflects whether the run succeeded.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the stub booking server and the app in Robolectric, opens the
 * launcher activity and prints what its screen shows.
 */
public class Launcher {

    public static void main(String[] args) {
        // Exits with 0 only when Start passed, and with 1 otherwise, after printing each failure's
        // stack trace to standard error.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Start extends AppTestCase {
        @Test
        public void start() {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class comes from activityClass(launch), so the printout follows
            // whatever the launch intent names rather than a fixed screen.
            Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            System.out.println("Stub booking server: http://localhost:" + server.port() + "/");
            System.out.println("First screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }


        /**
         * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all
         * its children. Only text views, including subclasses such as buttons and edit fields,
         * whose text is non-empty print a line.
         */
        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
