/*
 * Fetches every tag from the server, keeps only those whose text contains "(", and shows them in a
 * four-column RecyclerView through NewTagAdapter. A search box filters the kept tags by
 * case-insensitive substring. The tags load once, in onCreate, behind a progress dialog the user
 * cannot cancel; no refresh path is provided.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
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

public class FrontTagManagerActivity extends AppCompatActivity {

    RecyclerView tagList;
    NewTagAdapter adapter;
    /**
     * tags holds the kept tags from the latest fetch, and setFilter reads it.
     */
    List<Tag> tags, searched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_tag_manager);

        tagList = (RecyclerView) findViewById(R.id.frontTagList);

        tags = new ArrayList<>();
        searched = new ArrayList<>();

        getSupportActionBar().setTitle("Tags");

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        tagList.setLayoutManager(layoutManager);
        tagList.setItemAnimator(new DefaultItemAnimator());

        // The only load; the tags stay as fetched for the rest of the activity's life.
        new OkHttpHandler().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_search, menu);
        MenuItem item = menu.findItem(R.id.app_bar_menu_search);
        item.setVisible(true);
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
     * text comes in already lowercased from the search listeners. An empty query keeps every tag,
     * so clearing the search brings back the full list. The filtered adapter is set on the view
     * but not stored in the adapter field.
     */
    void setFilter(String text) {
        ArrayList<Tag> filteredList = new ArrayList<>();

        for(Tag tag : tags) {
            if(tag.getText().toLowerCase().contains(text)){
                filteredList.add(tag);
            }
        }

        tagList.setAdapter(new NewTagAdapter(this, filteredList));
    }


    public class OkHttpHandler extends AsyncTask {

        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(FrontTagManagerActivity.this);
            dialog.setMessage("Fetching Tags, please wait.");
            dialog.setCancelable(false);
            dialog.show();
        }


        @Override
        protected String doInBackground(Object[] params) {

            String url = "http://hotd-server.example/gettags";
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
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
            JSONObject data = null;
            // Dismissed before parsing, so it closes on every outcome, including a network
            // failure.
            dialog.dismiss();

            if (o != null) {

                try {
                    data = new JSONObject(o.toString());
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                if (data != null) try {
                    items = data.getJSONArray("items");
                    tags = new ArrayList<>();

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject hadith = items.getJSONObject(i);
                        // "id" is read as an int; a missing or non-numeric value throws and ends
                        // the loop, keeping the tags added so far.
                        Tag h = new Tag(hadith.getInt("id"), hadith.getString("tag"));

                        // getString throws when "url" is absent, so every item must carry the key,
                        // but a URL is only set when the value is non-empty.
                        if (hadith.getString("url").length() > 0) {
                            h.setUrl(hadith.getString("url"));
                        }

                        // only tags whose text contains "(" are listed
                        if (h.getText().contains("(")) {
                            tags.add(h);
                        }

                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Stored in the field as well as set on the view; an adapter built by setFilter is
                // not stored.
                adapter = new NewTagAdapter(FrontTagManagerActivity.this, tags);
                tagList.setAdapter(adapter);


            } else {
                Toast.makeText(getApplicationContext(),
                        "Unable to Fetch Data From Server, Please Check Your Network Connection",
                        Toast.LENGTH_LONG).show();
            }
        }
    }


}
