/*
 * Shows one live item. onCreate reuses the approve layout, wires ApproveButtonA to close the
 * screen and starts OkHttpHandler. That handler fetches the recent list off the main thread, then
 * in onPostExecute fills the title, date and image from the first entry of the items array. A
 * network failure shows a long toast, and a reply that does not parse shows the parser's message.
 */
package app.daltaza.com.hotdcontentmanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the newest live item.
 */
public class LatestHadithActivity extends AppCompatActivity {

    TextView title;
    TextView date;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        title = (TextView) findViewById(R.id.titleApprove);
        date = (TextView) findViewById(R.id.dateApprove);
        image = (ImageView) findViewById(R.id.imageApprove);
        Button closeButton = (Button) findViewById(R.id.ApproveButtonA);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request runs in doInBackground and the views are filled in onPostExecute on the main
        // thread, so the view fields above must be found before this call.
        new OkHttpHandler().execute();
    }

    public class OkHttpHandler extends AsyncTask {

        OkHttpClient client = new OkHttpClient();

        @Override
        protected String doInBackground(Object[] params) {
            Request request = new Request.Builder()
                    .url("http://hadith-content.example/getrecent")
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Returns the body whatever the status code; only a thrown exception, such as
                // having no connection, leads to the null that onPostExecute reports as a network
                // error.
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
                    // Takes entry 0 of the items array; an empty array throws JSONException here
                    // and ends in the short toast below.
                    JSONObject item = new JSONObject(o.toString()).getJSONArray("items").getJSONObject(0);
                    title.setText(item.getString("title"));
                    date.setText("Posted on:" + item.getString("posted_at"));
                    Picasso.with(getApplicationContext()).load(item.getString("url")).into(image);
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
