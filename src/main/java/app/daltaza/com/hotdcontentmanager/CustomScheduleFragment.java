/*
 * Fetches custom-scheduled items and shows them in a GridView with a count label. Each item is
 * built with the seven-argument Hadith constructor, which also takes "scheduled_at". Fetches run
 * when the view is created and on swipe-to-refresh. onResume does not refetch. onPostExecute does
 * nothing if the fragment is no longer attached by the time the response arrives.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CustomScheduleFragment extends Fragment {

    GridView gridView;
    List<Hadith> hadithList = new ArrayList<>();
    TextView itemCount;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SessionManager sessionManager;

    public CustomScheduleFragment() {
        // Required empty public constructor
    }


    /**
     * Unlike ApprovedFragment, returning to this fragment does not start a new fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_custom_schedule, container, false);
        gridView = view.findViewById(R.id.customGrid);
        itemCount = view.findViewById(R.id.customScheduledItemCount);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefreshSchedule);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // Four columns in landscape and two otherwise, chosen once per view creation.
        if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(2);
        }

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

            String url = "http://hotd-server.example/customschedule";
            // No query parameters are added; the URL is only parsed and rebuilt.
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
            // When the fragment has detached before the response, getContext() is null, so this
            // return skips the Toast and adapter calls that need a context. The spinner is not
            // reset on this path.
            if (getContext() == null)
                return;

            JSONObject data = null;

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
                        // Unlike the other screens, no comment is read or set here; a missing
                        // "scheduled_at" key throws and ends the loop.
                        Hadith h = new Hadith(
                                hadith.getString("title"),
                                hadith.getString("created_at"),
                                hadith.getString("url"),
                                hadith.getString("id"),
                                hadith.getString("user_id"),
                                hadith.getString("approved"),
                                hadith.getString("scheduled_at")
                        );

                        hadithList.add(h);
                    }

                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // An empty result shows a notice, and the adapter below is still set, so the grid
                // is cleared.
                if(hadithList.size() < 1){
                    Toast.makeText(getContext(), "No Custom Scheduled Items Right Now !", Toast.LENGTH_SHORT).show();
                }
                gridView.setAdapter(new CustomAdapter(getContext(), hadithList, false, true));
                // The count is the number of items parsed, which can be a partial list after a
                // JSON error.
                itemCount.setText(hadithList.size() + " Custom Scheduled Ahadith");


            } else {
                Toast.makeText(getContext(),
                        "Unable to Fetch Data From Server, Please Check Your Network Connection",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
