/*
 * Fetches items from the url endpoint and shows them newest-first in a GridView, labelled with a
 * count of "Unapproved Ahadith". One button opens RejectedActivity and another reverses the order
 * shown. A fetch starts in onCreateView, onStart and onResume, so showing the fragment sends three
 * requests. Each response rebuilds hadithList and sets a new adapter, so whichever response
 * arrives last decides what is shown. Swipe-to-refresh starts one more fetch the same way.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovedFragment extends Fragment {

    GridView gridView;
    List<Hadith> hadithList = new ArrayList<>();
    Button showRejectedBtn;
    Button reverseButton;
    TextView itemCount;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Passed to each OkHttpHandler as its only execute parameter.
     */
    public String url = "http://hotd-server.example/home";

    public ApprovedFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onStart on every return to the fragment, so each of them starts its own
        // request.
        new OkHttpHandler().execute(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        new OkHttpHandler().execute(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_approved, container, false);

        gridView = view.findViewById(R.id.gridView1);
        showRejectedBtn = view.findViewById(R.id.OpenRejectButton);
        reverseButton = view.findViewById(R.id.reverseButton);
        itemCount = view.findViewById(R.id.unApprovedItemCount);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefreshApproved);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // Picks the column count once, when the view is created: four in landscape, two in
        // portrait.
        if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(2);
        }

        showRejectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), RejectedActivity.class));
            }
        });

        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the shared list in place and rebinds it. The next fetch brings back the
                // server-reversed order, whatever the user toggled.
                Collections.reverse(hadithList);
                gridView.setAdapter(new CustomAdapter(getContext(), hadithList, false, false));
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new OkHttpHandler().execute(url);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        new OkHttpHandler().execute(url);
        return view;
    }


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

            Request.Builder builder = new Request.Builder();
            // params[0] is the URL string given to execute().
            builder.url(params[0].toString());
            Request request = builder.build();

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
            // Clears the spinner before parsing, so it stops on every outcome.
            mSwipeRefreshLayout.setRefreshing(false);

            if (o != null) {
                try {
                    data = new JSONObject(o.toString());
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                if (data != null) try {
                    items = data.getJSONArray("items");
                    hadithList = new ArrayList<>();

                    for (int i = 0; i < items.length(); i++) {

                        JSONObject hadith = items.getJSONObject(i);
                        // This endpoint's date comes from "created_at"; AllHadithActivity reads
                        // "posted_at".
                        Hadith h = new Hadith(
                          hadith.getString("title"),
                          hadith.getString("created_at"),
                          hadith.getString("url"),
                          hadith.getString("id"),
                          hadith.getString("user_id"),
                          hadith.getString("approved")
                        );

                        h.setComment(hadith.getString("comment"));

                        hadithList.add(h);
                    }

                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }


                // Shows the newest items first: a server order of A, B, C is shown as C, B, A.
                Collections.reverse(hadithList);
                // The count is the size of the list as parsed; after a JSON error it counts the
                // items read before the failure.
                itemCount.setText(hadithList.size() + " Unapproved Ahadith");

                gridView.setAdapter(new CustomAdapter(getContext(), hadithList, false, false));


            } else {
                Toast.makeText(getContext(),
                        "Unable to Fetch Data From Server, Please Check Your Network Connection",
                        Toast.LENGTH_LONG).show();
            }
        }
    }



}
