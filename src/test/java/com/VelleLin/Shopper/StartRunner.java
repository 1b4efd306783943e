/*
 * Starts the launcher activity on a MAIN intent and prints the backend address, then, for up to
 * five screens, waits until each one finishes or starts another, prints its class name and texts,
 * and moves on to what next() returns.
 */
package com.VelleLin.Shopper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** The program's start (README): the launcher activity on a clean device, each screen it opens printed. */
public class StartRunner extends ShopperTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("backend: " + backend.baseUrl());
        Activity screen = start(Shopper.class, new Intent(Intent.ACTION_MAIN));
        for (int shown = 0; screen != null && shown < 5; shown++) {
            // A separate final copy is needed because the lambda below cannot capture screen,
            // which is reassigned each pass.
            Activity current = screen;
            // Peeking, not taking, leaves the started intent queued so next() can still pick it
            // up.
            waitUntil(() -> current.isFinishing() || shadowOf(app()).peekNextStartedActivity() != null);
            System.out.println("== " + current.getClass().getName() + "\n" + texts(current.getWindow().getDecorView()));
            screen = next();
        }
    }
}
