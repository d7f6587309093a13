/*
 * Backs a grid of hadith items. Each cell shows the item's numbered title, its view, share and
 * download counts, a date and an image loaded by Picasso, and a long press opens a detail dialog
 * built by createDialog. That dialog lets the user approve or reject, post to live, pick a
 * schedule date, choose tags and run on-device text recognition on the image. Each action starts
 * one of the inner AsyncTasks, which sends a GET or POST with OkHttp and reports the reply in a
 * Toast or the log. The tag catalogue is fetched once by the constructor into the shared tags
 * list, which each dialog matches against the item's own tags. The dialog and commentDialog fields
 * are shared, so the comment and copy dialogs expect createDialog to have run first.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.jackandphantom.blurimage.BlurImage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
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
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list it displays by reference, so removing from ahadith in the approve handler changes
 * what getCount reports once notifyDataSetChanged runs.
 */
public class CustomAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, building dialogs, toasts, Picasso and the recognizer; inflater and
     * sessionManager are only created when it is non-null.
     */
    Context context;
    List<Hadith> ahadith = new ArrayList<>();
    private LayoutInflater inflater = null;
    /**
     * The detail dialog of the most recent long press; createDialog replaces it each time, and the
     * comment and copy dialogs dismiss it.
     */
    Dialog dialog;
    /**
     * Shared by createCommentDialog and createCopyDialog, so it holds whichever of the two was
     * built last.
     */
    Dialog commentDialog;
    /**
     * Date chosen in the picker; mMonth is zero-based as Calendar reports it, so one is added
     * wherever it is shown or sent.
     */
    int mDay;
    int mMonth;
    int mYear;
    /**
     * isSchedule changes the dialog title and hides the approve button; scheduleSet becomes true
     * in onDateSet and gates the schedule request on long press.
     */
    boolean isSchedule = false, scheduleSet = false;
    /**
     * When true, the dialog hides approve and post-to-live and shows reject; this is applied after
     * the other visibility rules, so it overrides them.
     */
    boolean isPosted = false;
    /**
     * Filled on the main thread by getTagsTask.onPostExecute and empty until that reply arrives;
     * read by the tag lookup in createDialog and by getSelectedTagsString.
     */
    public List<Tag> tags = new ArrayList<>();

    /**
     * Starts the tag fetch at once, so a dialog opened before the reply arrives builds its tag
     * choices from an empty list.
     */
    public CustomAdapter(Context context, List<Hadith> ahadith, boolean isSchedule, boolean isPosted) {
        this.context = context;
        this.ahadith = ahadith;

        this.isSchedule = isSchedule;
        this.isPosted = isPosted;
        if (context != null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sessionManager = new SessionManager(context);
        }

        // One recognizer is built here and reused by the image click handler of every dialog.
        detector = new TextRecognizer.Builder(context).build();
        // AsyncTask.execute has to be called on the main thread, so the adapter has to be
        // constructed there.
        new getTagsTask().execute();
    }

    @Override
    public int getCount() {
        return ahadith.size();
    }


    /**
     * Returns the position itself rather than the Hadith; code that needs the item reads ahadith
     * directly.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    /**
     * The position doubles as the id, so ids shift whenever an item is removed from ahadith.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    int count = 0;
    /**
     * Supplies the current user id that createDialog compares with "1" and "4" and with the item's
     * user id to decide which buttons appear.
     */
    SessionManager sessionManager;

    /**
     * Inflates a fresh row on every call without using the recycled view, so each Holder lives for
     * one row only; the click listeners capture position i to find the item again.
     */
    @Override
    public View getView(final int i, final View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        count++;

        View rowView;

        rowView = inflater.inflate(R.layout.grid_layout, null);

        holder.title = rowView.findViewById(R.id.title);
        holder.date = rowView.findViewById(R.id.date);
        holder.gridItem = rowView.findViewById(R.id.grid_item);
        holder.check = rowView.findViewById(R.id.imageCheck);
        holder.views = rowView.findViewById(R.id.viewsCount);
        holder.shares = rowView.findViewById(R.id.shareCount);
        holder.downloads = rowView.findViewById(R.id.downloadCount);
        holder.image = rowView.findViewById(R.id.gridimage);

        // The expression is evaluated left to right, so i + 1 is integer addition before any
        // concatenation: position 0 with title T shows "1-T".
        holder.title.setText(i + 1 + "-" + ahadith.get(i).getTitle());
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());

        holder.views.setText(Integer.toString(ahadith.get(i).getViews()));
        holder.shares.setText(Integer.toString(ahadith.get(i).getShares()));
        holder.downloads.setText(Integer.toString(ahadith.get(i).getDownloads()));

        // The check mark stays visible only when the comment is non-null and contains "TAGGED";
        // the empty branch keeps the layout's own visibility.
        if (ahadith.get(i).getComment() != null) {
            if (ahadith.get(i).getComment().contains("TAGGED")) {

            } else {
                holder.check.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.check.setVisibility(View.INVISIBLE);
        }
        // Unscheduled rows show getDate parsed by rightFormatDateFromList, and scheduled rows show
        // scheduled_at parsed by rightFormatDate with a prefix. Both happen only when getDate is
        // longer than 4 characters; otherwise the date view keeps its layout text.
        if (ahadith.get(i).getScheduled_at() == null) {
            if (ahadith.get(i).getDate().length() > 4)
                try {
                    // When parsing fails rightFormatDateFromList returns null and formatting null
                    // throws, so the catch falls back to the raw string.
                    holder.date.setText(DateFormat.getDateTimeInstance().format(rightFormatDateFromList(ahadith.get(i).getDate())));
                } catch (Exception e) {
                    holder.date.setText(ahadith.get(i).getDate());
                }
        } else {
            if (ahadith.get(i).getDate().length() > 4)
                try {
                    holder.date.setText("Scheduled at :" + DateFormat.getDateTimeInstance().format(rightFormatDate(ahadith.get(i).getScheduled_at())));
                } catch (Exception e) {
                    // The raw scheduled value is shown with a trailing space when it cannot be
                    // parsed or formatted.
                    holder.date.setText(ahadith.get(i).getScheduled_at() + " ");
                }

        }
        // Titles longer than 11 characters are shrunk to 12 scaled pixels so they fit the cell.
        if (ahadith.get(i).getTitle().length() > 11) {

            holder.title.setTextSize(12);
        }

        if (holder.image != null) {
            // Debugging, source indicators and logging are switched on for the Picasso instance
            // again each time a row binds.
            final Picasso picasso = Picasso.with(context);
            picasso.setDebugging(true);
            picasso.setIndicatorsEnabled(true);
            picasso.setLoggingEnabled(true);
            // The placeholder shows until the URL loads; both callbacks are empty, so success and
            // failure need no extra handling here.
            picasso.load(ahadith.get(i).getUrl())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }

        // A tap only shows the item's approved value as a toast.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hadith h = ahadith.get(i);
                Toast.makeText(context, h.getApproved(), Toast.LENGTH_SHORT).show();
            }
        });

        // A long press builds a new dialog for position i and shows it; returning true consumes
        // the event so no click follows.
        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                createDialog(context, ahadith.get(i), i);
                dialog.show();
                return true;
            }
        });


        return rowView;
    }

    /**
     * Blocking GET that returns the decoded bitmap on status 200, and null for any other status, a
     * null stream or any exception, which is logged. It has to run off the main thread, as
     * ImageDownloaderTask does from doInBackground.
     */
    public Bitmap downloadBitmap(String url) {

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
            Log.w("ImageDownloader", "Error downloading image from " + url);

        } finally {
            // The return value is computed before finally runs, so decoding has finished before
            // the connection is disconnected on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Downloads a bitmap in the background and sets it on an ImageView held through a weak
     * reference, so a pending download does not keep the view alive.
     */
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task treats its result as absent, so a surviving view gets the launcher
            // icon instead of the bitmap.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        Drawable placeholder = imageView.getContext().getResources().getDrawable(R.mipmap.ic_launcher);
                        imageView.setImageDrawable(placeholder);
                    }
                }
            }
        }

    }

    /**
     * Dismisses the detail dialog and builds the comment dialog without showing it; the reject
     * handler calls show right after.
     */
    private void createCommentDialog(final Context context, final Hadith h, final int pos) {
        dialog.dismiss();
        commentDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        commentDialog.setTitle("Add Comment");
        commentDialog.setContentView(R.layout.add_comment);
        Button postComment = commentDialog.findViewById(R.id.postComment);
        final EditText etComment = commentDialog.findViewById(R.id.editTextComment);
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment needs more than 5 characters: "short" (5) is refused with a toast,
                // "short." (6) is sent with the item id through RejectItem. The refresh runs
                // before any reply and leaves the list unchanged.
                if (etComment.getText().toString().length() > 5) {
                    new RejectItem().execute(h.getId(), etComment.getText().toString());
                    notifyDataSetChanged();
                    commentDialog.dismiss();
                } else {
                    Toast.makeText(context, "Comment is too Short ! ", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Checked with isOperational before each use, and the image click does nothing when it reports
     * false.
     */
    private TextRecognizer detector;

    /**
     * Reuses the comment layout with a relabelled button and prefilled text; the copy takes the
     * field's current text, user edits included, under the label "HADITH". Unlike the comment
     * dialog it shows itself.
     */
    private void createCopyDialog(final Context context, final String text) {
        dialog.dismiss();
        commentDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        commentDialog.setTitle("Extracted Text");
        commentDialog.setContentView(R.layout.add_comment);
        Button postComment = commentDialog.findViewById(R.id.postComment);
        postComment.setText("Copy to Clipboard");
        final EditText etComment = commentDialog.findViewById(R.id.editTextComment);
        etComment.setText(text);
        postComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("HADITH", etComment.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        commentDialog.show();

    }

    /**
     * Plain view references for one row; it is not stored as the row's tag, so getView builds a
     * new one each time.
     */
    public class Holder {
        TextView title, date;
        ImageView check;
        ImageView image;
        TextView views;
        TextView shares;
        TextView downloads;
        RelativeLayout gridItem;
    }

    /**
     * Builds the detail dialog but leaves showing it to the caller. Outside schedule mode the
     * title is "Approve Hadith" when approved contains "0" and "Reject" otherwise; in schedule
     * mode it names the approver.
     */
    private void createDialog(final Context context, final Hadith h, final int position) {
        dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
        if (!isSchedule) {
            if (h.getApproved().contains("0")) {
                dialog.setTitle("Approve Hadith");
            } else {
                dialog.setTitle("Reject");
            }
        } else {
            dialog.setTitle("Approved By: " + h.getApproved_by());
        }
        dialog.setContentView(R.layout.approve_dialog);
        TextView title = dialog.findViewById(R.id.titleDialog);
        final TextView date = dialog.findViewById(R.id.dateDailog);
        ImageView img = dialog.findViewById(R.id.imageDialog);
        final Button approve = dialog.findViewById(R.id.ApproveButton);
        Button reject = dialog.findViewById(R.id.RejectButton);
        Button postToLive = dialog.findViewById(R.id.postHadith);
        final RelativeLayout rl = dialog.findViewById(R.id.dialogBackground);
        final Button scheduleButton = dialog.findViewById(R.id.postSchedule);


        // Runs text recognition on the main thread on the bitmap currently shown in the dialog
        // image and opens the copy dialog with the filtered text.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<String> wordsList = new ArrayList<>();
                Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                if (detector.isOperational() && bitmap != null) {
                    Frame frame = new Frame.Builder()
                            .setBitmap(bitmap)
                            .build();
                    SparseArray<TextBlock> textBlocks = detector.detect(frame);
                    String blocks = "";
                    String lines = "";
                    String words = "";
                    String history = "";
                    // blocks gathers every block except those containing all of "@", "PL" and
                    // "HADITH"; lines and history are built from the lines of all blocks, and
                    // words from every element.
                    for (int index = 0; index < textBlocks.size(); index++) {
                        //extract scanned text blocks here
                        TextBlock tBlock = textBlocks.valueAt(index);
                        if (tBlock.getValue().contains("@") && tBlock.getValue().contains("PL") && tBlock.getValue().contains("HADITH")) {
                        } else {
                            blocks = blocks + tBlock.getValue() + "\n" + "\n";
                        }
                        for (Text line : tBlock.getComponents()) {

                            //extract scanned text lines here

                            if (!line.getValue().contains("@") && !line.getValue().contains("Hadith") && !line.getValue().toLowerCase().contains("dith") && !line.getValue().toLowerCase().contains("play") && !line.getValue().toLowerCase().contains("prophet muhammad") && !line.getValue().toLowerCase().contains("peace be upon him")) {
                                // A line with any digit replaces history, so only the last one is
                                // kept: "Book 3" becomes history, while "Truth is" is appended as
                                // " Truth is".
                                if (line.getValue().toLowerCase().matches(".*\\d+.*")) {
                                    history = line.getValue();
                                }
                                if (!line.getValue().toLowerCase().matches(".*\\d+.*")) {

                                    lines = lines + " " + line.getValue();
                                }
                            }
                            for (Text element : line.getComponents()) {
                                //extract scanned text words here
                                words = words + element.getValue() + ", ";
                            }
                        }
                    }
                    // The result is the joined text, a blank line, then the last line with a
                    // digit; only this reaches the copy dialog, while blocks and words are only
                    // logged.
                    lines = lines + "\n" + "\n" + history;
                    Log.i("MY_APP", "OCR DONE");
                    Log.i("MY_APP_blocks", blocks);
                    Log.i("MY_APP_lines", lines);
                    Log.i("MY_APP_words", words);
                    createCopyDialog(context, lines);

                }
            }
        });
        // Both lists are filled in the OkHttp callback, which runs after setItems below has
        // already been handed the same tagChoices object.
        final List<KeyPairBoolData> tagChoices = new ArrayList<>();
        final List<Integer> selectedItems = new ArrayList<>();
        // A new client per dialog; enqueue returns at once, and onResponse runs on an OkHttp
        // thread, not the main thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://content-api.example/getposttags?id=" + h.getId())
                .build();
        Log.i("MY_APP", "" + h.getId());

        // A failed request is ignored, leaving tagChoices empty and the date text unchanged.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The date TextView may only be touched on the main thread, so the update is
                // posted through a Handler on the main looper.
                final Handler handler = new Handler(Looper.getMainLooper());
                // The body can be read only once, so it is kept as a string for logging and
                // parsing.
                String responseData = response.body().string();
                Log.i("RES11001", responseData);
                JSONObject resp = null;
                try {
                    resp = new JSONObject(responseData);
                    Log.i("MY_APP", resp.toString());
                } catch (Exception e) {
                    Log.i("MY_APP", e.getMessage());
                }
                // When parsing failed resp is null and no choices are built, but the runnable
                // below is still posted.
                if (resp != null) try {

                    // Expects an "items" array of objects with an integer "id". Each id goes into
                    // selectedItems, then every loaded tag becomes a choice, preselected when its
                    // id is among them; a JSONException partway keeps what was built so far.
                    JSONArray items = resp.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject o = items.getJSONObject(i);
                        selectedItems.add(o.getInt("id"));
                    }
                    Log.i("MY_APP", selectedItems.toString());
                    for (int i = 0; i < tags.size(); i++) {
                        KeyPairBoolData choice = new KeyPairBoolData();
                        choice.setId(tags.get(i).getId());
                        choice.setName(tags.get(i).getText());
                        if (selectedItems.contains(tags.get(i).getId())) {
                            Log.i("MY_APP", "MATCH");
                            choice.setSelected(true);
                        }
                        tagChoices.add(choice);
                    }
                } catch (JSONException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The runnable runs after createDialog has returned, so matched tag names
                        // replace the "Posted on" text. The length test needs at least one match,
                        // since the shortest match "x," has length 2.
                        Log.i("MY_APP", getSelectedTagsString(selectedItems));
                        if (getSelectedTagsString(selectedItems).length() > 1)
                            date.setText(getSelectedTagsString(selectedItems));

                    }
                });
            }
        });

        MultiSpinnerSearch searchMultiSpinnerUnlimited = dialog.findViewById(R.id.searchMultiSpinnerUnlimited);

        // Each selection change sends the item id and the selected ids joined with trailing
        // commas, e.g. ids 3 and 7 give "3,7,"; with nothing selected an empty string is sent.
        searchMultiSpinnerUnlimited.setItems(tagChoices, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                StringBuilder selectedItems = new StringBuilder();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        selectedItems.append(items.get(i).getId());
                        selectedItems.append(",");
                        Log.d("MY_APP", items.get(i).getId() + " : " + items.get(i).getName() + " : " + items.get(i).isSelected());
                    }
                }


                new tagSubmitterTask().execute(h.getId(), selectedItems.toString());

            }
        });

        // createCommentDialog dismisses this dialog before the comment dialog is shown.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCommentDialog(context, h, position);
                commentDialog.show();
            }
        });

        // Unscheduled items longer than 5 characters show "Posted on :" with the formatted date,
        // or the raw date when formatting fails; shorter ones show nothing. Scheduled items with a
        // short date show nothing, and longer ones keep the layout text.
        title.setText(h.getTitle());
        if (h.getScheduled_at() == null) {
            if (h.getDate().length() > 5)
                try {
                    date.setText("Posted on :" + DateFormat.getDateTimeInstance().format(rightFormatDateFromList(h.getDate())));
                } catch (Exception e) {
                    date.setText("Posted on :" + h.getDate());
                }
            else
                date.setText("");
        } else {
            if (h.getDate().length() <= 5)
                date.setText("");
        }
        // Loads the dialog image asynchronously; the OCR and palette code read whatever drawable
        // the view holds at that moment.
        Picasso.with(context)
                .load(h.getUrl())
                .placeholder(R.drawable.placeholder)
                .into(img);
        // Outside schedule mode, unapproved items (approved contains "0") show Approve and Reject,
        // while approved items hide Reject and turn the approve button into a red "Reject".
        if (!isSchedule) {

            if (h.getApproved().contains("0")) {
                approve.setText("Approve");
                reject.setVisibility(View.VISIBLE);
            } else {
                reject.setVisibility(View.INVISIBLE);
                approve.setText("Reject");
                approve.setBackgroundColor(Color.RED);
                // Users whose id is neither "1" nor "4" see that red button only when the item's
                // user id contains their own id.
                if (!sessionManager.getID().equalsIgnoreCase("1") && !sessionManager.getID().equalsIgnoreCase("4")) {
                    if (!h.getUserID().contains(sessionManager.getID())) {
                        approve.setVisibility(View.INVISIBLE);
                    }
                }

                // Id "1" also gets post-to-live, and both "1" and "4" get the schedule button.
                if (sessionManager.getID().equalsIgnoreCase("1") || sessionManager.getID().equalsIgnoreCase("4")) {
                    if (sessionManager.getID().equalsIgnoreCase("1")) {
                        postToLive.setVisibility(View.VISIBLE);
                    }
                    scheduleButton.setVisibility(View.VISIBLE);
                }
            }

        } else {
            approve.setVisibility(View.INVISIBLE);
        }

        // Items that already have a schedule hide post-to-live and schedule whatever the user's
        // id, overriding the rules above.
        if (h.getScheduled_at() != null) {
            postToLive.setVisibility(View.INVISIBLE);
            scheduleButton.setVisibility(View.INVISIBLE);
        }


        // Sends the item id, the session user id and the current approved value, then removes the
        // row at the captured position and refreshes without waiting for the reply. The position
        // has to still point at the same item.
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  api to approve
                new ApproveItemTask().execute(h.getId(), sessionManager.getID(), h.getApproved());
                ahadith.remove(position);
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        if (isPosted) {
            approve.setVisibility(View.INVISIBLE);
            postToLive.setVisibility(View.INVISIBLE);
            reject.setVisibility(View.VISIBLE);
        }

        postToLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside the yes handler the parameter named dialog shadows the field, so dismiss
                // closes this confirmation, not the detail dialog; the refresh does not change the
                // list.
                new android.app.AlertDialog.Builder(context)
                        .setTitle("Post to Live")
                        .setMessage("Do you really Want to Post that hadith to Live?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new postItemToLive().execute(h.getId());
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", null).show();
            }
        });
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // The fields start at today's date so the picker opens there.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {


                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;
                                // The label shows day-month-year with a one-based month: mDay 5
                                // and mMonth 2 read "5-3-" followed by the year.
                                scheduleButton.setText("Schedule for  " + mDay + "-" + (mMonth + 1) + "-" + mYear + " ?");
                                scheduleSet = true;
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // A short press only picks a date; the long press asks for confirmation and sends the
        // request, and nothing is sent unless a date was picked.
        scheduleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new android.app.AlertDialog.Builder(context)
                        .setTitle("Schedule Hadith")
                        .setMessage("Do you really want to Schedule this Hadith?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (scheduleSet) {
                                    // Parts are not zero-padded: year Y with mMonth 2 and mDay 5
                                    // sends "Y-3-5".
                                    String date = mYear + "-" + (mMonth + 1) + "-" + mDay;
                                    new ScheduleHadith().execute(h.getId(), date);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                return true;
            }
        });

        // Palette runs asynchronously. Its colors are read, but only a blurred copy of the bitmap
        // as the dialog background and white title and date text are applied. Any exception there
        // is swallowed, leaving the default look, and without a bitmap the background is a fixed
        // green.
        final Bitmap bm = ((BitmapDrawable) img.getDrawable()).getBitmap();
        if (bm != null) {
            Palette.from(bm).generate(new Palette.PaletteAsyncListener() {
                public void onGenerated(Palette p) {

                    int vibrantColor = 0;
                    int vibrantDarkColor = 0;
                    int vibrantLightColor = 0;
                    int mutedColor = 0;
                    int mutedDarkColor = 0;
                    int mutedLightColor = 0;
                    try {
                        vibrantColor = p.getVibrantColor(vibrantColor);
                        vibrantLightColor = p.getLightVibrantColor(vibrantLightColor);
                        vibrantDarkColor = p.getDarkVibrantColor(vibrantDarkColor);
                        mutedColor = p.getMutedColor(mutedColor);
                        mutedLightColor = p.getLightMutedColor(mutedLightColor);
                        mutedDarkColor = p.getDarkMutedColor(mutedDarkColor);

                        final Bitmap blurred = BlurImage.with(context).load(bm).intensity(80).Async(true).getImageBlur();
                        BitmapDrawable ob = new BitmapDrawable(context.getResources(), blurred);
                        rl.setBackground(ob);
                        title.setTextColor(Color.WHITE);
                        date.setTextColor(Color.WHITE);
                    } catch (Exception ignored) {
                    }

                }
            });
        } else {
            rl.setBackgroundColor(Color.parseColor("#2E7D32"));
        }
    }

    /**
     * Turns a value shaped like "yyyy-MM-ddTHH:mm:ss.000Z" into "yyyy-MM-dd HH:mm:ss" by replacing
     * every 'T' with a space and dropping ".000Z". It then parses that in the default time zone
     * and returns null on any failure, including null input.
     */
    Date rightFormatDateFromList(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Log.e("Wrong Format", date + "");
            date = date.replace('T', ' ');
            date = date.replace(".000Z", "");
            Log.e("Right Format", date + "");
            return sdf.parse(date);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Expects a day name, day, month name, year and time, with only ".000Z" removed; names are
     * read in the default locale. parse ignores text after the pattern, and any failure returns
     * null.
     */
    Date rightFormatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss");
        try {
            Log.e("Wrong Format", date + "");
            date = date.replace(".000Z", "");
            Log.e("Right Format", date + "");

            return sdf.parse(date);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Arguments are item id, user id and current approved value, sent as URL-encoded query
     * parameters. doInBackground returns the body, or null on any exception. Null gives a network
     * toast, a body containing "0" anywhere an error toast, and anything else a success toast.
     */
    public class ApproveItemTask extends AsyncTask {

        private ProgressDialog dialog;
        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            dialog = new ProgressDialog(context);
            dialog.setMessage("loading Data, please wait.");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content-api.example/approve").newBuilder();
            urlBuilder.addQueryParameter("id", objects[0].toString());
            urlBuilder.addQueryParameter("user_id", objects[1].toString());
            urlBuilder.addQueryParameter("approved", objects[2].toString());
            String url = urlBuilder.build().toString();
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

            if (o != null) {

                if (o.toString().contains("0")) {
                    Toast.makeText(context, "Error while Approving Hadith, Please Try Again after a While", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Operation Successfull", Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(context, "Unable to Post Data, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

    /**
     * Arguments are item id and the "year-month-day" string; a reply containing "0" is reported as
     * a date that already has a scheduled hadith.
     */
    public class ScheduleHadith extends AsyncTask {

        private ProgressDialog dialog;
        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Sending Request, please wait.");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content-api.example/scheduleItem").newBuilder();
            urlBuilder.addQueryParameter("id", objects[0].toString());
            urlBuilder.addQueryParameter("date", objects[1].toString());
            String url = urlBuilder.build().toString();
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

            if (o != null) {

                if (o.toString().contains("0")) {
                    Toast.makeText(context, "There is already a scheduled hadith for that date", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Operation Successfull", Toast.LENGTH_LONG).show();

                }
            } else {
                Toast.makeText(context, "Unable to Post Data, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

    /**
     * Sends only the item id; a null reply dismisses the progress dialog without any toast.
     */
    public class postItemToLive extends AsyncTask {

        private ProgressDialog dialog1;
        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        @Override
        protected void onPreExecute() {
            dialog1 = new ProgressDialog(context);
            dialog1.setMessage("Posting Data, please wait.");
            dialog1.setCancelable(false);
            dialog1.show();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content-api.example/postlive").newBuilder();
            urlBuilder.addQueryParameter("id", objects[0].toString());
            String url = urlBuilder.build().toString();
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

            if (o != null) {

                if (o.toString().contains("0")) {
                    Toast.makeText(context, "Error while operation, Please Try Again after a While", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Operation Successful", Toast.LENGTH_LONG).show();

                }
            }
            dialog1.dismiss();
        }
    }

    /**
     * Arguments are item id and comment text, both sent as encoded query parameters; replies are
     * judged by the same "0" rule, and a null reply shows no toast.
     */
    public class RejectItem extends AsyncTask {

        private ProgressDialog dialog1;
        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        @Override
        protected void onPreExecute() {
            dialog1 = new ProgressDialog(context);
            dialog1.setMessage("Posting Comment, please wait.");
            dialog1.setCancelable(false);
            dialog1.show();
        }

        @Override
        protected String doInBackground(Object[] objects) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content-api.example/reject").newBuilder();
            urlBuilder.addQueryParameter("id", objects[0].toString());
            urlBuilder.addQueryParameter("comment", objects[1].toString());
            String url = urlBuilder.build().toString();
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

            if (o != null) {

                if (o.toString().contains("0")) {
                    Toast.makeText(context, "Error while operation, Please Try Again after a While", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Operation Successful", Toast.LENGTH_LONG).show();

                }
            }
            dialog1.dismiss();
        }
    }

    /**
     * Sends the item id and tag list as a URL-encoded form POST, without a progress dialog; a
     * reply is only logged, and a null reply shows a network toast.
     */
    public class tagSubmitterTask extends AsyncTask {

        private ProgressDialog dialog;
        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object[] objects) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content-api.example/tagpost").newBuilder();
            RequestBody body = new FormBody.Builder()
                    .add("id", objects[0].toString())
                    .add("tags", objects[1].toString())
                    .build();
            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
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

            if (o != null) {
                try {
                    Log.i("RESPONSE", o.toString());
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the whole tag catalogue; expects an "items" array of objects with integer "id" and
     * string "tag". It appends them to tags on the main thread without clearing, and a JSON error
     * partway keeps the tags added so far and shows the message.
     */
    public class getTagsTask extends AsyncTask {

        private ProgressDialog dialog;
        OkHttpClient client = new OkHttpClient();
        JSONArray items = new JSONArray();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object[] objects) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://content-api.example/gettags").newBuilder();
            String url = urlBuilder.build().toString();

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

            if (o != null) {
                JSONObject resp = null;
                try {
                    resp = new JSONObject(o.toString());
                } catch (JSONException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (resp != null) try {

                    items = resp.getJSONArray("items");

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject o1 = items.getJSONObject(i);

                        Tag tag = new Tag(o1.getInt("id"), o1.getString("tag"));
                        tags.add(tag);
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the "id" values of an "items" array as strings in their order; on a JSON error
     * partway it shows a toast and returns the ids read so far.
     */
    public List<String> getTagIds(String t) {
        Log.i("DDD", t);
        List<String> tags = new ArrayList<>();
        if (t != null) {
            JSONObject resp = null;
            try {
                resp = new JSONObject(t.toString());
            } catch (JSONException e) {
                Log.i("EXPJ", e.toString());
            }
            try {

                JSONArray items = resp.getJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.getJSONObject(i);

                    tags.add(o.getString("id"));

                }
            } catch (JSONException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.i("NULL", "DDD");
        }

        return tags;
    }


    /**
     * Keeps the order of tags, not of selectedIds, and ends with a comma: tags (1, "a") and (2,
     * "b") with ids [2, 1] give "a,b,"; no match gives an empty string.
     */
    public String getSelectedTagsString(List<Integer> selectedIds) {
        StringBuilder selectedItems = new StringBuilder();
        for (Tag tag : tags) {
            if (selectedIds.contains(tag.getId())) {
                selectedItems.append(tag.getText());
                selectedItems.append(",");
            }
        }

        return selectedItems.toString();
    }

    /**
     * Uses a strict greater-than, so the first of equally long strings wins: ["ab", "cd", "e"]
     * gives "ab"; an empty list or only empty strings give null.
     */
    public String getLongestString(List<String> stringList) {
        String longestValue = null;
        int max_length = 0;
        for (String value : stringList) {
            if (value.length() > max_length) {
                max_length = value.length();
                longestValue = value;
            }
        }
        return longestValue;
    }

}
