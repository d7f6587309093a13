/*
 * Fragment form of the rejected-items screen. onCreateView inflates the list and swipe layout and
 * starts a fetch, and each swipe starts another. The background task downloads the JSON, builds
 * Hadith objects from its "items" array, reverses them and sets a new RejectedAdapter on the list.
 * Because the fetch can finish after the fragment has left its host, onPostExecute returns early
 * when getContext() is null, before touching any view or toast.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

public class RejectedFragment extends Fragment {
    ListView listView;
    List<Hadith> hadithList = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    SessionManager sessionManager;
    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public RejectedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_rejected, container, false);
        this.listView = view.findViewById(R.id.rejectedList);
        this.mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefreshRej);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        sessionManager = new SessionManager(getContext());
        // onCreateView runs again whenever the view is recreated, so each recreation starts a new
        // fetch.
        new OkHttpHandler().execute();
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new OkHttpHandler().execute();
                        // onPreExecute runs inside execute(), so the indicator it turns on is
                        // switched off here before the download ends.
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                }
        );
        return  view;
    }

    /**
     * Single-use raw AsyncTask: the body String from doInBackground reaches onPostExecute as
     * Object, and null means failure.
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

            String url = HttpUrl.parse("http://content.example/getrejected").newBuilder().build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            }catch (Exception ex)
            { ex.printStackTrace();
                // Any network or read error becomes null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // A detached fragment has no context; returning here avoids a toast or an adapter
            // built without one.
            if (getContext() == null)
                return;
            mSwipeRefreshLayout.setRefreshing(false);
            if(o != null) {
                JSONObject jsonOb=null;
                try {
                    // On a body that is not a JSON object, only the error is shown and the
                    // previous hadithList is displayed again.
                    jsonOb = new JSONObject(o.toString());
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (jsonOb != null) try {
                    // A missing key throws JSONException; the items parsed before it are kept and
                    // shown.
                    items = jsonOb.getJSONArray("items");

                    hadithList = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject object = items.getJSONObject(i);
                        Hadith hadith = new Hadith(object.getString("title"),object.getString("created_at"),
                                object.getString("url"),object.getString("id"),
                                object.getString("user_id"),object.getString("approved"),
                                object.getString("scheduled_at"),object.getString("comment"));

                        hadithList.add(hadith);
                    }
                }catch (JSONException e)
                {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Reversal lists the server's last item first, e.g. [A, B, C] becomes C, B, A.
                Collections.reverse(hadithList);
                // The adapter removes rows from this same list when items are approved.
                RejectedAdapter adapter = new RejectedAdapter(getContext(), hadithList);
                listView.setAdapter(adapter);
            }else
            {
                Toast.makeText(getContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }

        }
    }

}
