/*
 * Lists every live item in a two-column grid. onCreate sets up the grid, the count label and a
 * swipe-to-refresh that starts a new OkHttpHandler, and it starts one at once. Each handler shows
 * the spinner and fetches the recent list with size=all off the main thread. It then builds a
 * fresh list of items from the JSON, hands it to a new CustomAdapter and shows the count, so every
 * refresh replaces hadithList and the adapter rather than updating them.
 */
package app.daltaza.com.hotdcontentmanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the items that are live.
 */
public class postedContentActivity extends AppCompatActivity {
    List<Hadith> hadithList;
    GridView gridView;
    TextView itemCount;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_post);

        gridView = (GridView) findViewById(R.id.catGrid);
        itemCount = (TextView) findViewById(R.id.catItemCount);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshCat);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Posted Ahadith");
        gridView.setNumColumns(2);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new OkHttpHandler().execute();
                    }
                }
        );
        new OkHttpHandler().execute();
    }

    public class OkHttpHandler extends AsyncTask {

        OkHttpClient client = new OkHttpClient();

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so the spinner also shows on the first
            // load, not only after a swipe.
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Object[] params) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://hotd-server.example/getrecent").newBuilder();
            // addQueryParameter encodes the value and appends it, so the request carries a
            // size=all query.
            urlBuilder.addQueryParameter("size", "all");
            Request request = new Request.Builder()
                    .url(urlBuilder.build().toString())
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
        protected void onPostExecute(Object data) {
            // Stopped before the result is checked so that a failure does not leave the spinner
            // running.
            mSwipeRefreshLayout.setRefreshing(false);
            if (data != null) {
                // A new list is made per result, so repeated refreshes do not add duplicates; if
                // parsing fails partway, the items read so far are still shown and counted.
                hadithList = new ArrayList<>();
                try {
                    JSONArray items = new JSONObject(data.toString()).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        // Each entry must carry all six strings plus comment; one missing key
                        // throws and stops the loop at that entry.
                        Hadith hadith = new Hadith(item.getString("title"), item.getString("posted_at"), item.getString("url"), item.getString("id"), item.getString("user_id"), item.getString("approved"));
                        hadith.setComment(item.getString("comment"));
                        hadithList.add(hadith);
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                gridView.setAdapter(new CustomAdapter(postedContentActivity.this, hadithList, false, true));
                // For example, 12 items give the label "12  Ahadith", with two spaces.
                itemCount.setText(hadithList.size() + "  Ahadith");
            } else {
                Toast.makeText(getApplicationContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
