/*
 * Stores the session's id and name in the private "session" preferences file. isLoggedIn treats
 * the presence of the id key as signed in, and logoutUser wipes the file and starts LoginActivity.
 */
package app.daltaza.com.hotdcontentmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's id and name.
 */
public class SessionManager {

    private static final String PREF_NAME = "session";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    private Context context;
    private SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String name) {
        pref.edit().putString(KEY_ID, id).putString(KEY_NAME, name).apply();
    }

    public boolean isLoggedIn() {
        // Checks only for the id key; the name plays no part in whether a session counts.
        return pref.contains(KEY_ID);
    }

    public String getID() {
        return pref.getString(KEY_ID, null);
    }

    public String getName() {
        return pref.getString(KEY_NAME, null);
    }

    /**
     * Clears the session and goes back to sign-in.
     */
    public void logoutUser() {
        pref.edit().clear().apply();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets the start work from a non-activity context; CLEAR_TOP removes any
        // activities above an existing LoginActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
