/*
 * Loads every hadith from the server's recent-items endpoint, shows them in a two-column
 * RecyclerView and filters them by title from the action-bar search box. OkHttpHandler runs the
 * request off the UI thread, then rebuilds hadithList from the JSON "items" array and sets a new
 * HadithAdapter. setFilter reads hadithList, so a search typed before the first response arrives
 * filters the empty starting list. Pulling to refresh starts another fetch, which replaces the
 * list the same way.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllHadithActivity extends AppCompatActivity {

    private StorageReference mStorageRef;
    RecyclerView allHadithRv;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the full, unfiltered result of the latest fetch; each fetch replaces it with a new
     * list, and setFilter only reads it.
     */
    List<Hadith> hadithList = new ArrayList<>();
    HadithAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_hadith);

        mStorageRef = FirebaseStorage.getInstance().getReference();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshAllHadith);
        allHadithRv = (RecyclerView) findViewById(R.id.AllHadithRecylerView);

        // Two items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        allHadithRv.setLayoutManager(layoutManager);
        allHadithRv.setItemAnimator(new DefaultItemAnimator());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts the first load; the grid stays empty until onPostExecute sets an adapter.
        new OkHttpHandler().execute();

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new OkHttpHandler().execute();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Expects text already lowercased, since only the title side is lowercased here. Matching is
     * by substring, so "pray" matches a title "Prayer", and an empty query matches every item.
     * hadithList is left untouched, so clearing the query brings back the full list.
     */
    void setFilter(String text) {
        ArrayList<Hadith> filteredList = new ArrayList<>();

        for(Hadith hadith : hadithList) {
            if(hadith.getTitle().toLowerCase().contains(text)){
                filteredList.add(hadith);
            }
        }

        // Binds a new adapter to the filtered copy instead of changing the one showing the full
        // list.
        allHadithRv.setAdapter(new HadithAdapter(this, filteredList));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_search, menu);
        MenuItem item = menu.findItem(R.id.app_bar_menu_search);
        item.setVisible(true);
        // Both listener callbacks lowercase the text before calling setFilter, so matching ignores
        // case.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                query = query.toLowerCase();
                setFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                newText = newText.toLowerCase();
                setFilter(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Raw AsyncTask: doInBackground returns the response body, or null on any exception, and
     * onPostExecute handles that result on the main thread.
     */
    public class OkHttpHandler extends AsyncTask {

        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }


        @Override
        protected String doInBackground(Object[] params) {

            String url = "http://hotd-server.example/getrecent";
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            // Gives a request URL ending in "getrecent?size=all".
            urlBuilder.addQueryParameter("size", "all");
            url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // OkHttp does not throw on HTTP error statuses, so an error page's body also comes
                // back here and fails later in JSON parsing.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result tells onPostExecute the request failed.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            JSONObject data = null;

            if (o != null) {

                try {
                    // On a parse error data stays null and the list is not rebuilt, but the
                    // adapter below is still set from the current hadithList.
                    data = new JSONObject(o.toString());
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // getString and getJSONArray throw when a key is missing, which ends the loop;
                // items already added stay in the new list, so the grid shows a partial result.
                if (data != null) try {
                    items = data.getJSONArray("items");
                    hadithList = new ArrayList<>();

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject hadith = items.getJSONObject(i);
                        Hadith h = new Hadith(
                          hadith.getString("title"),
                          hadith.getString("posted_at"),
                          hadith.getString("url"),
                          hadith.getString("id"),
                          hadith.getString("user_id"),
                          hadith.getString("approved")
                        );

                        h.setComment(hadith.getString("comment"));
                        // Stores the item's index in server order.
                        h.setPosition(i);

                        hadithList.add(h);
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                allHadithRv.setAdapter(new HadithAdapter(AllHadithActivity.this, hadithList));


            } else {
                Toast.makeText(getApplicationContext(),
                        "Unable to Fetch Data From Server, Please Check Your Network Connection",
                        Toast.LENGTH_LONG).show();
            }

            // Stops the spinner in both branches.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }



}
