/*
 * Backs a ListView of Hadith items with one row per item, showing the title, the comment, a
 * formatted creation date and an image loaded through Picasso. Each row's button sends the item's
 * id, the session user's id and its approved value to the approve endpoint, and it removes the row
 * at once without waiting for the reply. createDialog builds a detail dialog that offers the same
 * approve action, plus scheduling through a date picker and posting live, with the buttons shown
 * depending on the session ID. Three AsyncTasks make the network calls and report the server's
 * reply as toasts. The date fields and the scheduleSet flag are shared by every dialog one adapter
 * builds.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class RejectedAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * The caller's own list instance is stored, not a copy, so removals here also change the
     * caller's list.
     */
    List<Hadith> ahadith = new ArrayList<>();
    Context context;
    /**
     * When false, the dialog's title and buttons follow the item's approved value. When true, the
     * title shows who approved the item and the approve button is always visible.
     */
    boolean isSchedule = false;
    SessionManager sessionManager;
    Dialog dialog;
    /**
     * Date picked in the picker, with mMonth zero-based as in Calendar; shared by every dialog
     * this adapter builds.
     */
    int mYear, mMonth, mDay;
    /**
     * Set to true once a date has been picked; nothing in this class sets it back to false, so it
     * stays true for later dialogs from the same adapter.
     */
    boolean scheduleSet = false;



    public RejectedAdapter(Context context, List<Hadith> list) {
        this.context = context;
        this.ahadith = list;
        // The inflater and the SessionManager both come from the given context, which the activity
        // passes as its application context and the fragment as getContext().
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sessionManager = new SessionManager(context);
    }

    @Override
    public int getCount() {
        return ahadith.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Groups the row's views for a single getView call only; it is never attached to the row as a
     * tag.
     */
    public class Holder {
        TextView title;
        TextView date;
        ImageView image;
        Button approve;
        TextView comment;
    }
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // bind builds its layout from scratch.
        Holder holder = new Holder();
        View rowView;
        // Inflating with a null parent means the row root's layout_ attributes from the XML are
        // not applied as layout parameters.
        rowView = inflater.inflate(R.layout.rejected_item, null);

        holder.title = rowView.findViewById(R.id.rTitle);
        holder.date = rowView.findViewById(R.id.rDate);
        holder.comment = rowView.findViewById(R.id.comment);

        holder.image = rowView.findViewById(R.id.rImage);
        holder.approve = rowView.findViewById(R.id.rApprove);

        holder.title.setText(ahadith.get(position).getTitle());
        holder.comment.setText(ahadith.get(position).getComment());
        holder.approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast joins the approved value and the id with an underscore, e.g. approved
                // -1 and id 42 show "-1_42".
                Toast.makeText(context, ahadith.get(position).getApproved()+"_"+ahadith.get(position).getId(), Toast.LENGTH_SHORT).show();
                // The task gets the id, the session user's id and the current approved value. They
                // are read before the removal below, so they belong to the clicked item.
                new ApproveItemTask().execute(ahadith.get(position).getId(), sessionManager.getID(), ahadith.get(position).getApproved());
                // position is captured when the row is bound; notifyDataSetChanged rebinds the
                // visible rows, so later clicks use the shifted positions. The row disappears
                // immediately, whatever the server answers.
                ahadith.remove(position);

                notifyDataSetChanged();
            }
        });

        try {
            // rightFormatDateFromList returns null when parsing fails, and formatting null throws,
            // so the catch falls back to the raw server string.
            holder.date.setText(DateFormat.getDateTimeInstance().format(rightFormatDateFromList(ahadith.get(position).getDate())));
        } catch (Exception e) {
            holder.date.setText(ahadith.get(position).getDate());
        }

        // Titles longer than 11 characters drop to 12sp. For example, a 12-character title
        // shrinks, while an 11-character one keeps the layout's size.
        if(ahadith.get(position).getTitle().length() > 11)
            holder.title.setTextSize(12);

        if (holder.image != null) {
            // Picasso shows the placeholder drawable until the image arrives.
            Picasso.with(context).load(ahadith.get(position).getUrl()).placeholder(R.drawable.placeholder).into(holder.image);
        }

        return rowView;
    }

    /**
     * Loads one image on a background thread into an ImageView held only through a WeakReference.
     * If the view has been garbage-collected by the time the download ends, the result is simply
     * dropped.
     */
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public ImageDownloaderTask(ImageView imageView) {
            this.imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        // Actual download method, run in the task thread
        protected Bitmap doInBackground(String... params) {
            // params comes from the execute() call: params[0] is the url.
            return downloadBitmap(params[0]);
        }

        @Override
        // Once the image is downloaded, associates it to the imageView
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                // A cancelled task is treated like a failed download and gets the fallback icon.
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // Any failure (a non-200 status, a failed decode or an exception) shows
                        // the launcher icon instead.
                        imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.mipmap.ic_launcher));
                    }
                }
            }
        }
    }

    /**
     * Returns null for a non-200 status, a null or undecodable stream, or any exception. The
     * return value is computed before the finally block disconnects, so decodeStream has read the
     * whole stream by then.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            int statusCode = urlConnection.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                return BitmapFactory.decodeStream(inputStream);
            }

        } catch (Exception e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Only a warning is logged, and the caller receives null.
            Log.w("ImageDownloader", "Error downloading image from " + url);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Builds a detail dialog for h and the row at position, stores it in the dialog field that the
     * approve handler dismisses, and attaches all of its button handlers.
     */
    private void createDialog(Context context, Hadith h, int position){
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        if(!isSchedule) {
            if (h.getApproved().contains("0")) {
                dialog.setTitle("Approve Hadith");
            } else {
                dialog.setTitle("Approve Hadith");
            }
        }else{
            dialog.setTitle("Approved By: "+h.getApproved_by());
        }
        dialog.setContentView(R.layout.approve_dialog);
        TextView title = dialog.findViewById(R.id.titleDialog);
        TextView date = dialog.findViewById(R.id.dateDailog);
        ImageView image = dialog.findViewById(R.id.imageDialog);
        Button approve = dialog.findViewById(R.id.ApproveButton);
        final Button postBtn = dialog.findViewById(R.id.postHadith);
        final Button scheduleButton = dialog.findViewById(R.id.postSchedule);

        title.setText(h.getTitle());

        // Without a scheduled time, the creation timestamp is shown as date and time. Otherwise
        // only the date part of scheduled_at is used, through rightFormatDate.
        if(h.getScheduled_at() == null){
            date.setText(DateFormat.getDateTimeInstance().format(rightFormatDateFromList(h.getDate())));
        }else{
            date.setText("Scheduled on :"+ DateFormat.getDateTimeInstance().format(rightFormatDate(h.getScheduled_at())));
        }
        Picasso.with(context).load(h.getUrl()).placeholder(R.drawable.placeholder).into(image);
        if(!isSchedule) {
            // An approved value containing "-1" offers "Approve", and any other value offers a red
            // "Reject".
            if (h.getApproved().contains("-1")) {
                approve.setText("Approve");
            } else {
                approve.setText("Reject");
                approve.setBackgroundColor(Color.RED);
                // Reject is hidden unless the session ID is 1 or 4, or the item's user ID contains
                // the session ID. INVISIBLE keeps the button's space in the layout.
                if (!sessionManager.getID().equalsIgnoreCase("1") && !sessionManager.getID().equalsIgnoreCase("4") && !h.getUserID().contains(sessionManager.getID())) {
                    approve.setVisibility(View.INVISIBLE);
                }
                // Only session ID 1 reveals the post-live button; ID 4 passes the outer test but
                // changes nothing.
                if (sessionManager.getID().equalsIgnoreCase("1") || sessionManager.getID().equalsIgnoreCase("4")) {
                    if (sessionManager.getID().equalsIgnoreCase("1")) {
                        postBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }else{
            approve.setVisibility(View.VISIBLE);
        }
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picker opens on the device's current date.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                        // monthOfYear is zero-based, so 1 is added for display; day 5 of month
                        // index 2 reads 5-3 followed by the year.
                        scheduleButton.setText("Schedule for  "+mDay+"-"+(mMonth+1)+"-"+ mYear+" ?");
                        scheduleSet = true;

                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        scheduleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press asks for confirmation and then sends the stored date. If no date
                // has been picked yet, confirming does nothing.
                new AlertDialog.Builder(context)
                        .setTitle("Schedule Hadith")
                        .setMessage("Do you really want to Schedule this Hadith?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if(scheduleSet){
                                    // The parts are not zero-padded: month index 2 and day 5 give
                                    // the year followed by -3-5.
                                    String date = mYear+"-"+(mMonth+1)+"-"+mDay;
                                    new ScheduleHadith().execute(h.getId(),date);
                                }
                            }})
                        .setNegativeButton(android.R.string.no, null).show();

                return true;
            }
        });
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is removed and the dialog closed right away, before the server replies.
                new ApproveItemTask().execute(h.getId(), sessionManager.getID(), h.getApproved());
                ahadith.remove(position);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(context)
                        .setTitle("Post to Live")
                        .setMessage("Do you really Want to Post that hadith to Live?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Here dialog is the confirmation's DialogInterface parameter,
                                // which shadows the adapter field, so only the confirmation is
                                // dismissed. Posting leaves the list unchanged.
                                new postItemToLive().execute(h.getId());
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }})
                        .setNegativeButton("No", null).show();
            }
        });
    }

    /**
     * Turns a timestamp shaped like yyyy-MM-ddTHH:mm:ss.000Z into yyyy-MM-dd HH:mm:ss and parses
     * it in the device's default time zone. Null or unparseable input returns null, because the
     * exception is swallowed.
     */
    Date rightFormatDateFromList(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try{
            Log.e("Wrong Format",""+date);
            date = date.replace('T', ' ');
            date = date.replace(".000Z", "");
            Log.e("Right Format",""+date);
            d = sdf.parse(date);
        }catch(Exception ex)
        {

        }
        return d;
    }


    /**
     * Applies the same cleanup but with a date-only pattern. SimpleDateFormat.parse ignores
     * trailing text, so yyyy-MM-dd HH:mm:ss yields midnight of that day.
     */
    Date rightFormatDate(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try{
            Log.e("Wrong Format",""+date);
            date = date.replace('T', ' ');
            date = date.replace(".000Z", "");
            Log.e("Right Format",""+date);
            d = sdf.parse(date);
        }catch(Exception ex)
        {

        }
        return d;
    }

    /**
     * Sends an item id and a yyyy-M-d date to the schedule endpoint behind a non-cancelable
     * progress dialog, which onPostExecute dismisses in every branch.
     */
    public class ScheduleHadith extends AsyncTask {
        OkHttpClient client = new OkHttpClient();

        JSONArray items = new JSONArray();
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {


            dialog = new ProgressDialog(context);
            dialog.setMessage("Sending Request, please wait.");
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected String doInBackground(Object[] params) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content.example/scheduleItem").newBuilder();
            // addQueryParameter encodes the values; params[0] is the id and params[1] the date
            // string.
            urlBuilder.addQueryParameter("id", params[0].toString());
            urlBuilder.addQueryParameter("date", params[1].toString());

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Any network error or unreadable body returns null, which is reported as a
                // network problem.
                return response.body().string();
            }catch (Exception ex)
            { ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {

            if(o != null) {
                // Any reply containing the digit 0 is read as the date already being taken, e.g.
                // "0" warns while "1" reports success.
                if(o.toString().contains("0")){
                    Toast.makeText(context, "There is already a scheduled hadith for that date", Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(context, "Operation Successfull", Toast.LENGTH_LONG).show();
            }else
            {
                Toast.makeText(context, "Unable to Post Data, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();

        }
    }

    /**
     * Asks the server to post one item live, with its own progress dialog. A null reply shows no
     * toast here and only closes the dialog.
     */
    public class postItemToLive extends AsyncTask {
        OkHttpClient client = new OkHttpClient();

        JSONArray items = new JSONArray();
        private ProgressDialog dialog1;
        @Override
        protected void onPreExecute() {


            dialog1 = new ProgressDialog(context);
            dialog1.setMessage("Posting Data, please wait.");
            dialog1.setCancelable(false);
            dialog1.show();
        }
        @Override
        protected String doInBackground(Object[] params) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content.example/postlive").newBuilder();
            urlBuilder.addQueryParameter("id", params[0].toString());

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            }catch (Exception ex)
            { ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {

            if(o != null) {
                // A reply containing 0 shows the error toast, and anything else reports success.
                if(o.toString().contains("0")){
                    Toast.makeText(context, "Error while operation, Please Try Again after a While", Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(context, "Operation Successful", Toast.LENGTH_LONG).show();
            }
            dialog1.dismiss();

        }
    }
    /**
     * Sends id, user_id and approved to the approve endpoint with no progress UI. The caller's row
     * removal is the only immediate feedback.
     */
    public class ApproveItemTask extends AsyncTask {
        OkHttpClient client = new OkHttpClient();

        JSONArray items = new JSONArray();
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(Object[] params) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content.example/approve").newBuilder();
            urlBuilder.addQueryParameter("id", params[0].toString());
            urlBuilder.addQueryParameter("user_id", params[1].toString());
            urlBuilder.addQueryParameter("approved", params[2].toString());

            String url = urlBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                return response.body().string();
            }catch (Exception ex)
            { ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {

            if(o != null) {
                // As with scheduling, any 0 anywhere in the reply is read as failure.
                if(o.toString().contains("0")){
                    Toast.makeText(context, "Error while Approving Hadith, Please Try Again after a While", Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(context, "Operation Successfull", Toast.LENGTH_LONG).show();
            }else
            {
                Toast.makeText(context, "Unable to Post Data, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }

        }
    }
}
