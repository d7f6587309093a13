/*
 * Drives the sign-in screen under Robolectric against the content server that ServerTestBase
 * starts for each test. signInWith builds a new LoginActivity, types both fields and taps the
 * button. Each test then polls with waitUntil, which idles the main looper, until the outcome
 * shows as a finishing activity or a toast. A success is checked through the next started intent
 * and a fresh SessionManager, and a failure through the toast and an empty session.
 */
package app.daltaza.com.hotdcontentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestBase {

    /**
     * Each call builds its own activity, so a second sign-in in the same test starts from empty
     * fields.
     */
    private LoginActivity signInWith(String name, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.loginName)).setText(name);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void signingInReachesTheMainScreenAndKeepsTheSession() throws Exception {
        final LoginActivity activity = signInWith("omar", "omar456");
        waitUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("4", session.getID());
        assertEquals("Omar Farooq", session.getName());
    }

    @Test
    public void aWrongPasswordStaysOnSignIn() throws Exception {
        final LoginActivity activity = signInWith("omar", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong Name or Password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void anEmptyFieldOrAnUnreachableServerIsTold() throws Exception {
        signInWith("omar", "");
        // Checked without waiting, so the empty-password message is shown before any request is
        // made.
        assertEquals("Please Enter Your Name and Password", ShadowToast.getTextOfLatestToast());
        // This is the @After method called early: once nothing listens on the proxy port, the next
        // sign-in's request fails.
        stopServer();
        signInWith("omar", "omar456");
        // showedToast searches every toast shown, because the earlier message already makes the
        // latest toast non-null.
        waitUntil(() -> ShadowToast.showedToast("Unable to Reach the Server, Please Check Your Network Connection"));
    }

    @Test
    public void theMainScreenWithoutASessionGoesToSignIn() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
