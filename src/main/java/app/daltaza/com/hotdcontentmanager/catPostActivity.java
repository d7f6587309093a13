/*
 * Lists the posts of one tag in a grid: the tag id comes from the launching intent's "id" extra, a
 * background request fetches that tag's posts, and the reply is turned into Hadith objects shown
 * in the reverse of the server's order. Pull-to-refresh repeats the same request. hadithList is
 * shared between loads: each successful parse replaces it, and the grid adapter and the count
 * label are rebuilt from it after every reply that arrives.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class catPostActivity extends AppCompatActivity {
    List<Hadith> hadithList = new ArrayList<>();
    GridView gridView;
    TextView itemCount;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SessionManager sessionManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_post);




        gridView = (GridView) findViewById(R.id.catGrid);
        itemCount = (TextView) findViewById(R.id.catItemCount);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshCat);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        sessionManager = new SessionManager(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Ahadith");
        // Columns follow the orientation read here when the activity is created: 4 in landscape, 2
        // otherwise.
        int orientation = this.getResources().getConfiguration().orientation;

//set columns
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // code for landscape mode
                gridView.setNumColumns(4);
            } else {
                gridView.setNumColumns(2);
            // code for portrait mode
        }



                mSwipeRefreshLayout.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {

                                //reload posts for this tag
                                new OkHttpHandler().execute(getIntent().getIntExtra("id",0));

                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                        }
                );
        //load posts for this tag
        new OkHttpHandler().execute(getIntent().getIntExtra("id",0));


    }


    public class OkHttpHandler extends AsyncTask {
        private ProgressDialog dialog;

        OkHttpClient client = new OkHttpClient();

        JSONArray items = new JSONArray();


        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the swipe spinner also shows for the
            // first load, which no swipe started.
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Object[] params) {
            // build url
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://hadith-content.example/getpostsbytag").newBuilder();
            // params[0] is the boxed int from getIntExtra; toString turns it into the id query
            // value.
            urlBuilder.addQueryParameter("id", params[0].toString());
            String url = urlBuilder.build().toString();




            Request request = new Request.Builder()
                    .url(url)
                    .build();




            try {
                Response response = client.newCall(request).execute();
                // Read data in the worker thread
                return response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // null signals a failed request or body read; onPostExecute turns it into the network
            // toast.
            return null;
        }


        @Override
        protected void onPostExecute(Object data) {
            // Cleared before the data check so the spinner stops on failure as well as on success.
            mSwipeRefreshLayout.setRefreshing(false);
            // do we have any data to display?
            if (data != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data.toString());
                } catch (JSONException e) {
                    // Keeps going after a parse error; jsonObject stays null and the list below
                    // keeps its items.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }


                if (jsonObject != null) try {
                    // Read only when the reply parsed; a reply without "items" is told like a
                    // parse error.
                    items = jsonObject.getJSONArray("items");


                    // A fresh list is made before the loop, so if one item lacks a field the loop
                    // stops there and the list holds only the items read before it, e.g. a bad
                    // third item leaves two.
                    hadithList = new ArrayList<>();
                    for(int i=0;i<items.length();i++){
                        JSONObject item = items.getJSONObject(i);



                        // Each field, including comment below, is read with getString, which
                        // throws JSONException when the key is absent.
                        Hadith hadith = new Hadith(item.getString("title"), item.getString("updated_at"), item.getString("url"),item.getString("id"),item.getString("user_id"),item.getString("approved"));

                        hadith.setComment(item.getString("comment"));


                                hadithList.add(hadith);



                    }


                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                }


                //reverse list
                Collections.reverse(hadithList);

                //gridView Adapter
                CustomAdapter adapter = new CustomAdapter(catPostActivity.this, hadithList,false,true);

                gridView.setAdapter(adapter);

                //item count
                itemCount.setText(hadithList.size() + "  Ahadith");


            } else {
                Toast.makeText(getApplicationContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
