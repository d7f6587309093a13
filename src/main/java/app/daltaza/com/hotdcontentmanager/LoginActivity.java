/*
 * Signs the user in. onCreate skips straight to MainActivity when SessionManager already holds an
 * id; otherwise it shows the form, checks that both fields are filled and runs LoginTask.
 * LoginTask posts name and password as a form and, on a JSON reply carrying id and name, stores
 * them as the session and opens MainActivity. MainActivity sends users back here when no session
 * is kept, so createLoginSession must run before openMain.
 */
package app.daltaza.com.hotdcontentmanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: the launcher; goes on to the main screen once a session is kept.
 */
public class LoginActivity extends AppCompatActivity {

    EditText etName;
    EditText etPassword;
    Button loginButton;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // Checked before setContentView so a kept session never shows the form; the return stops
        // the view lookups below from running without a layout.
        if (sessionManager.isLoggedIn()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);

        etName = (EditText) findViewById(R.id.loginName);
        etPassword = (EditText) findViewById(R.id.loginPassword);
        loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name is trimmed; the password is sent exactly as typed, spaces
                // included.
                String name = etName.getText().toString().trim();
                String password = etPassword.getText().toString();
                if (name.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please Enter Your Name and Password", Toast.LENGTH_SHORT).show();
                } else {
                    new LoginTask().execute(name, password);
                }
            }
        });
    }

    void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen from the back stack, so Back from the main screen does not
        // return to sign-in.
        finish();
    }

    public class LoginTask extends AsyncTask {

        OkHttpClient client = new OkHttpClient();

        @Override
        protected String doInBackground(Object[] params) {
            RequestBody body = new FormBody.Builder()
                    .add("name", params[0].toString())
                    .add("password", params[1].toString())
                    .build();
            Request request = new Request.Builder()
                    .url("http://content-manager.example/login")
                    .post(body)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o != null) {
                try {
                    // Any reply that is not a JSON object with id and name fields, an error body
                    // included, ends in the wrong-credentials toast.
                    JSONObject user = new JSONObject(o.toString());
                    // createLoginSession saves with apply, which updates the in-memory preferences
                    // at once, so MainActivity's isLoggedIn check already sees the id.
                    sessionManager.createLoginSession(user.getString("id"), user.getString("name"));
                    openMain();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Wrong Name or Password", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Unable to Reach the Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
