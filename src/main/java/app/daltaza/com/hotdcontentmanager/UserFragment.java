/*
 * Builds the account screen: it inflates the layout, shows the session user's name, and starts one
 * background request for that user's approval stats, whose reply later fills four text labels.
 * Buttons open the posted-content, tag-manager and front-index screens, and logout asks for
 * confirmation first. The SessionManager created in onCreateView supplies both the shown name and
 * the id sent to the server, and the labels are looked up before the request starts so the
 * callback has views to write to.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {


    TextView userName;
    TextView totalApprovedUser;
    TextView totalApprovedUserToday;
    TextView totalApprovedToday;
    TextView fcm;
    Button logout;
    Button tagActivityBtn;
    Button postedContent;
    Button newLayoutBtn;
    SessionManager sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_user, container, false);

        // Built from the fragment's context on each onCreateView; the same instance is used later
        // by the logout dialog.
        sessionManager=new SessionManager(getContext());

        //setup views
        userName=v.findViewById(R.id.user_profile_name);
        totalApprovedUser=v.findViewById(R.id.totalAprrovedUser);
        totalApprovedUserToday=v.findViewById(R.id.totalApprovedTodayUser);
        fcm=v.findViewById(R.id.fcmActive);
        totalApprovedToday=v.findViewById(R.id.totalApprovedToday);
        tagActivityBtn=v.findViewById(R.id.tagsManagerButton);
        newLayoutBtn=v.findViewById(R.id.newLayoutBtn);

        //set user name
        userName.setText(sessionManager.getName());


        logout=v.findViewById(R.id.logout);
        postedContent=v.findViewById(R.id.postedButton);


        //load stats for this user
        new OkHttpHandler().execute(sessionManager.getID());



        //on click logout
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Nothing happens until Yes is pressed; No passes a null listener, so that button
                // just closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("Logout")
                        .setMessage("Do you really want to Logout?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The host activity is finished first, then the session's
                                // logoutUser is called.
                                getActivity().finish();
                                sessionManager.logoutUser();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();


            }
        });

            //on click posted done button
            postedContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(),postedContentActivity.class));
                }
            });

            tagActivityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(),tagManagerActivity.class));
                }
            });

        newLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),frontIndexActivity.class));
            }
        });



        return v;
    }



    /**
     * Fetches one user's stats off the UI thread and writes them into the enclosing fragment's
     * labels; its fields belong to a single run, since each load creates a new handler.
     */
    public class OkHttpHandler extends AsyncTask {
        private ProgressDialog dialog;

        OkHttpClient client = new OkHttpClient();

        JSONArray items = new JSONArray();


        @Override
        protected String doInBackground(Object[] params) {
            // build url
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://hadith-content.example/stats").newBuilder();
            // The id becomes a query parameter, e.g. id 7 gives the stats endpoint with ?id=7
            // appended; HttpUrl escapes the value.
            urlBuilder.addQueryParameter("id", params[0].toString());
            String url = urlBuilder.build().toString();




            Request request = new Request.Builder()
                    .url(url)
                    .build();




            try {
                // Blocks the worker thread until the reply arrives; the status code is not
                // checked, so any body that comes back is handed on as text.
                Response response = client.newCall(request).execute();
                // Read data in the worker thread
                return response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached only when the call or the body read throws; the null makes onPostExecute
            // show the network toast.
            return null;
        }


        @Override
        protected void onPostExecute(Object data) {
            // do we have any data to display?
            if (data != null) {
                JSONObject jsonObject = null;
                try {
                    // A body that is not a JSON object leaves jsonObject null; the next block then
                    // throws inside its own catch, so the labels keep their old text and no
                    // message is shown.
                    jsonObject = new JSONObject(data.toString());
                } catch (JSONException e) {
                }




                try {
                    items = jsonObject.getJSONArray("stats");
                    // Only the first entry of the stats array is used; each of its four fields is
                    // appended to a fixed label, e.g. total_approved of 12 shows as "Total items
                    // Approved by you= 12".
                    JSONObject item = items.getJSONObject(0);

                    totalApprovedUser.setText("Total items Approved by you= " +item.getString("total_approved"));
                    totalApprovedUserToday.setText("Total items Approved by you Today= " +item.getString("approved_today"));
                    fcm.setText("Total FCM Registerations=" + item.getString("apps_active"));
                    totalApprovedToday.setText("Total items Approved By All= " +item.getString("total_today"));






                } catch (Exception e) {

                }

            } else {
                // Shown when doInBackground returned null, that is when the request or the body
                // read failed.
                Toast.makeText(getContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }
}
