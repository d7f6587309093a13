/*
 * An Android screen that loads tags from a server, shows them in a four-column grid, filters them
 * locally as the user types, and submits new tags. onCreate wires the views and starts an
 * OkHttpHandler fetch. Each successful fetch replaces the shared tags list and builds a fresh
 * TagAdapter. The text watcher filters that list, or refetches when the box is emptied. The submit
 * button runs tagSubmitterTask, whose success path starts another fetch.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class tagManagerActivity extends AppCompatActivity implements TagAdapter.ItemClickListener {

    EditText etTag;
    Button btnSubmitTag;
    RecyclerView tagList;
    /**
     * Replaced wholesale by each fetch that gets a response body; the search filter reads whatever
     * list is current at the time.
     */
    List<Tag> tags;

    List<Tag> filteredTags;

    /**
     * Stays null until the first fetch returns a body, and is then rebuilt on every later one.
     */
    TagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_manager);

        etTag = (EditText) findViewById(R.id.etTag);
        btnSubmitTag = (Button) findViewById(R.id.tagSubmitBtn);
        tagList = (RecyclerView) findViewById(R.id.tagList);

        tags = new ArrayList<Tag>();

        filteredTags = new ArrayList<Tag>();



        etTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                List<Tag> filteredTags = new ArrayList<Tag>();

                String searchQuery = editable.toString();

                // An empty box reloads from the server instead of restoring the cached list, so
                // deleting the last character costs a network round trip.
                if(searchQuery.isEmpty())
                {
                    new OkHttpHandler().execute();
                }
                else
                {
                    for (Tag t:tags)
                    {
                        // Case-insensitive substring match, so the query "Sun" keeps a tag whose
                        // text is "sunset".
                        if(t.getText().toLowerCase().contains(searchQuery.toLowerCase()))
                        {
                            filteredTags.add(t);
                        }
                    }

                    // Typing before the first fetch has built an adapter would otherwise throw a
                    // NullPointerException.
                    if (adapter != null)
                        adapter.performFiltration(filteredTags);
                }
            }
        });

        btnSubmitTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The length is counted untrimmed, so "ab" is rejected while "abc" or "  a" is
                // sent.
                if(etTag.getText().toString().length()>2)
                {
                    new tagSubmitterTask().execute(etTag.getText().toString());
                }
                else
                {
                    Toast.makeText(tagManagerActivity.this, "Please Enter The Data Correctly", Toast.LENGTH_SHORT).show();
                }
            }
        });


        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);
        tagList.setLayoutManager(gridLayoutManager);
        tagList.setItemAnimator(new DefaultItemAnimator());
        // Runs the first load as soon as the grid is configured.
        new OkHttpHandler().execute();
    }

    @Override
    public void onItemClick(View view, int position) {

        // Shows the clicked position as text; position 3 shows "3".
        Toast.makeText(this, ""+position, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses a raw AsyncTask: the background step returns the response body as a String, or null on
     * any failure, and the UI-thread step receives it as an Object.
     */
    public class OkHttpHandler extends AsyncTask {

        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(tagManagerActivity.this);
            dialog.setMessage("Fetching Tags, please wait.");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object[] params) {
            String url = "http://content-manager.example/gettags";

            // No query parameters are added, so the builder gives back the same URL.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                // Runs synchronously on the worker thread. OkHttp does not throw for HTTP error
                // statuses, so an error page's body is still returned. Only I/O or other
                // exceptions produce null.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object obj) {

            // Dismissed first so the dialog closes on every path below.
            dialog.dismiss();

            if(obj!=null)
            {
                String output = obj.toString();

                JSONObject json = null;
                try
                {
                    // A body that is not a JSON object leaves json null after the toast, so the
                    // parsing block is skipped.
                    json = new JSONObject(output);
                }
                catch (JSONException e)

                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // the response may not be valid JSON
                if (json != null) {
                    try {
                        items = json.getJSONArray("items");
                        // A JSONException partway through the loop keeps the items already added.
                        // If the third item lacks "url", getString throws and the list holds only
                        // two tags.
                        tags = new ArrayList<Tag>();

                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = items.getJSONObject(j);

                            Tag t = new Tag(item.getInt("id"), item.getString("tag"));
                            // An empty url string is left unset on the Tag rather than stored.
                            if(item.getString("url").length()>0)
                            {
                                t.setUrl(item.getString("url"));
                            }
                            tags.add(t);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Also reached when parsing failed, in which case the adapter is rebuilt from the
                // previous tags list.
                adapter = new TagAdapter(tagManagerActivity.this, tags);
                // Item clicks go to this empty listener, so tapping a tag in the grid does
                // nothing.
                adapter.setClickListener(new TagAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }
                });

                tagList.setAdapter(adapter);
            }
            else
                {
                Toast.makeText(getApplicationContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Expects the tag text as its first and only execute argument.
     */
    public class tagSubmitterTask extends AsyncTask {

        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(tagManagerActivity.this);
            dialog.setMessage("Adding Tag, please wait.");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object[] params) {
            String url = "http://content-manager.example/addtag";

            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            // OkHttp percent-encodes the value, so "new tag" is sent as text=new%20tag.
            urlBuilder.addQueryParameter("text", params[0].toString());
            url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object obj) {

            if(obj!=null)
            {
                try
                {
                    // Only a body of exactly "1" counts as success. Any other body is reported as
                    // a duplicate, including an error page.
                    if(obj.toString().equalsIgnoreCase("1"))
                    {
                        // 1 means success
                        Toast.makeText(getApplicationContext(), "Tag Added Successfully", Toast.LENGTH_SHORT).show();
                        // Reloads the list so the new tag shows up in a rebuilt adapter.
                        new OkHttpHandler().execute();
                    }
                    else
                    {
                        // tag already exists
                        Toast.makeText(getApplicationContext(), "Tag Already Exists", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e)
                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }

            // Dismissed after the result toast so the dialog covers the whole request.
            dialog.dismiss();

            // Clearing the box fires afterTextChanged with empty text, which starts another
            // OkHttpHandler fetch. This happens on failure too, not only on success.
            etTag.setText("");

        }
    }

}
