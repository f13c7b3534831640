/*
 * Drives the registration screen under Robolectric. Each test fills the email and password fields,
 * uses a fixed username, clicks the submit button, and then checks the latest toast, whether a
 * dialog is still shown and whether the screen finishes. The FirebaseAuth stub keeps accounts in
 * memory, so one email can be registered only once.
 */
package com.brivelin.okanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Runs the screen through its full setup so its views exist before text is set. It returns the
     * controller rather than the activity, so a test can drive further lifecycle steps, as the
     * pause().stop() test does.
     */
    private static ActivityController<Register> fill(String email, String password) {
        ActivityController<Register> screen = Robolectric.buildActivity(Register.class).setup();
        Register activity = screen.get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.username)).setText("ali");
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The tests after a successful or failing account call wait with AppHost.idleUntil instead
        // of asserting at once.
        activity.findViewById(R.id.login).performClick();
        return screen;
    }

    @Test
    public void emptyFieldIsRefusedAndNothingIsSent() throws Exception {
        Register activity = fill("ali@example.com", "").get();
        assertEquals("يرجى تعبئة الحقول", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.shownDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newAccountIsCreatedAndTheSameEmailAgainFails() throws Exception {
        Register first = fill("sara@example.com", "secret1").get();
        assertTrue(AppHost.idleUntil(() -> first.isFinishing()));
        assertEquals("تم انشاء الحساب قم بتسجيل الدخول للمتابعة", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.shownDialog());

        // Reuses the email registered just above, so the stub's createUserWithEmailAndPassword
        // fails with the already-in-use message. The wait counts toasts rather than matching text,
        // because the earlier success toast stays the latest until the failure toast arrives.
        Register second = fill("sara@example.com", "secret2").get();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        assertNull(AppHost.shownDialog());
    }

    @Test
    public void leavingWhileTheAccountIsCreatedStillEndsTheWait() throws Exception {
        // Pauses and stops the screen right after the click; it must still finish and leave no
        // dialog showing.
        ActivityController<Register> screen = fill("omar@example.com", "secret3").pause().stop();
        assertTrue(AppHost.idleUntil(() -> screen.get().isFinishing()));
        assertNull(AppHost.shownDialog());
    }
}
