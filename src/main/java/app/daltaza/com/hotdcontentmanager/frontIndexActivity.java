/*
 * Shows the front index: three image buttons open other screens, and a background request for
 * recent items fills a ViewPager slider. After each reply init builds a new pager adapter from
 * hadithList, links the circle indicator and restarts a timer that advances the slider every six
 * seconds. Selecting a page calls stylize, which takes that item's image, from the adapter's
 * imageMap or by download, and colors the action bar, status bar and scroll view from a Palette of
 * it. hadithList, the adapter and the static pager are shared by the request callback, the timer
 * and stylize, so pager positions must match list indexes.
 */
package app.daltaza.com.hotdcontentmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jackandphantom.blurimage.BlurImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frontIndexActivity extends AppCompatActivity {



    ImageView todayImage;
    ImageView allHadithBtn;
    ImageView tagBtn;

    ScrollView scrollView;

    /**
     * Replaced on each parsed reply; the slider timer and stylize both index into it.
     */
    List<Hadith> hadithList = new ArrayList<>();
    /**
     * Rebuilt by init on every load; stylize reads cached bitmaps from its imageMap by item id.
     */
    MyAdapter adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_front_index);

        todayImage = (ImageView) findViewById(R.id.latestHadithBtn);
        allHadithBtn = (ImageView) findViewById(R.id.allHadithBtn);
        tagBtn = (ImageView) findViewById(R.id.frontTagsManagerButton);
        scrollView = (ScrollView) findViewById(R.id.findexSv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefreshIndex);


        getSupportActionBar().setTitle("Hadith of the day");


        //open latest hadith activity

        todayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(frontIndexActivity.this, LatestHadithActivity.class));
            }
        });


        //open all Hadith Activity
        allHadithBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(frontIndexActivity.this, AllHadithActivity.class));
            }
        });
        //open Tags Activity
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(frontIndexActivity.this, FrontTagManagerActivity.class));
            }
        });


        //load recent items
        new OkHttpHandler().execute();




        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        //reload recent items
                        new OkHttpHandler().execute();


                    }

                }
        );

    }




    private ArrayList<Integer> slideImages = new ArrayList<Integer>();
    private static final Integer[] SLIDE_IMAGES = {R.drawable.h_image, R.drawable.h_image, R.drawable.h_image, R.drawable.h_image, R.drawable.h_image};
    /**
     * Static, so it is shared by every instance of this activity; each init reassigns it from the
     * current layout.
     */
    private static ViewPager mPager;
    private static int currentPage = 0;
    /**
     * Kept so that a reload can cancel the previous slider timer in init.
     */
    private Timer timer;


    /**
     * Called on the UI thread from onPostExecute after every reply that arrived, even when the
     * list is empty.
     */
    private void init(List<Hadith> items) {

        for (int i = 0; i < SLIDE_IMAGES.length; i++)
            slideImages.add(SLIDE_IMAGES[i]);

        // The adapter gets the same list object that stylize and the timer read, so page positions
        // map straight to hadithList indexes.
        adapter = new MyAdapter(frontIndexActivity.this, items);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(adapter);


        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        // One slider at a time: a reload replaces the timer of the previous list.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        // Timer(true) runs on a daemon thread. The first advance comes 4000 ms after scheduling
        // and then every 6000 ms, e.g. at 4 s, 10 s, 16 s.
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

        // Every page change, whether from the timer or a swipe, restyles the screen from the new
        // item's image.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                stylize(position);
            }
        });

    }




    public class OkHttpHandler extends AsyncTask {
        private ProgressDialog dialog;

        OkHttpClient client = new OkHttpClient();

        JSONArray items = new JSONArray();


        @Override
        protected void onPreExecute() {
            // The non-cancelable dialog holds the screen until onPostExecute dismisses it.
            dialog = new ProgressDialog(frontIndexActivity.this);
            dialog.setMessage("Loading Data, please wait.");
            dialog.setCancelable(false);
            dialog.show();

            mSwipeRefreshLayout.setRefreshing(true);

        }

        @Override
        protected String doInBackground(Object[] params) {
            // build url
            HttpUrl.Builder urlBuilder = HttpUrl.parse("http://hadith-content.example/getrecent").newBuilder();
            // No query parameters are added; both execute calls pass none, so params is empty.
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
            // null marks a failed call or body read and leads to the network toast.
            return null;
        }


        @Override
        protected void onPostExecute(Object data) {
            // Both indicators are cleared before the data check, so a failed load also releases
            // the screen.
            dialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            // do we have any data to display?
            if (data != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data.toString());
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }


                if (jsonObject != null) try {
                    items = jsonObject.getJSONArray("items");


                    // A fresh list is made before the loop; an item missing any field stops the
                    // loop and keeps only the items read before it.
                    hadithList = new ArrayList<>();
                    for(int i=0;i<items.length();i++){
                        JSONObject item = items.getJSONObject(i);



                        // created_at and scheduled_at are read here, feeding the seven-argument
                        // Hadith constructor.
                        Hadith hadith = new Hadith(item.getString("title"), item.getString("created_at"), item.getString("url"),item.getString("id"),item.getString("user_id"),item.getString("approved"),item.getString("scheduled_at"));



                        hadithList.add(hadith);




                    }


                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                }

                //no items
                if(hadithList.size()<1){
                    Toast.makeText(getApplicationContext(),"No Custom Scheduled Items Right Now !", Toast.LENGTH_SHORT).show();
                }

                //init adapter
                Log.i("MY_APP",""+hadithList.size());
                // Each call installs a new adapter and restarts the timer, so a refresh replaces
                // the slider rather than adding to it.
                init(hadithList);





                } else {
                Toast.makeText(getApplicationContext(), "Unable to Fetch Data From Server, Please Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Runs on the Timer's background thread and posts the page change to the UI thread, where
     * views may be changed.
     */
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Advances one page and wraps after the last: with 3 items the pages go 0, 1,
                    // 2, 0. With an empty list the bound is -1, so it keeps setting page 0.
                    if (mPager.getCurrentItem() < hadithList.size() - 1) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    } else {
                        mPager.setCurrentItem(0);
                    }
                }
            });
        }
    }






    /**
     * Returns the decoded image, or null when the reply is not 200 OK, the stream is null, or any
     * exception is thrown. The return value is computed before finally runs, so decodeStream has
     * read the stream before the connection is disconnected.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {

            urlConnection = (HttpURLConnection) new URL(url).openConnection();

            //check 200 OK for success
                int statusCode = urlConnection.getResponseCode();

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    return null;

                }

                    final InputStream inputStream = urlConnection.getInputStream();

                    if (inputStream != null) {
                        return BitmapFactory.decodeStream(inputStream);
                    }

                }catch(Exception e){
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            Log.w("ImageDownloader", "Error downloading image from " + url);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }










    /**
     * position is a pager page, which equals a hadithList index because the adapter was built from
     * that list.
     */
    public void stylize(int position) {

        Hadith currentItem=hadithList.get(position);

        //get active item bmp
        Bitmap item= adapter.imageMap.get(currentItem.getId());
        if(item==null){
            //have to download first
            item=downloadBitmap(currentItem.getUrl());
        }

        if(item!=null){
            //blur image
            BlurImage.with(this).load(item).intensity(100).Async(true).getImageBlur();

            //make palette
            try {
                // generate with a listener computes the palette in the background and calls
                // onGenerated on the main thread with the result.
                Palette.from(item).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        try {
                            // Each getter returns its argument, 0, when the palette has no swatch
                            // of that kind, so 0 means "not found" here.
                            int vibrant = palette.getVibrantColor(0);
                            int vibrantLight = palette.getLightVibrantColor(0);
                            int vibrantDark = palette.getDarkVibrantColor(0);
                            int muted = palette.getMutedColor(0);
                            int mutedLight = palette.getLightMutedColor(0);
                            int mutedDark = palette.getDarkMutedColor(0);


                            //set primary Color
                            if (vibrantDark == 0) {
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(muted));
                                setStatusBarColor(muted);
                                scrollView.setBackgroundColor(muted);

                            } else {
                                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(vibrantDark));
                                setStatusBarColor(vibrantDark);
                                scrollView.setBackgroundColor(vibrantDark);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }

        }else{
            // Shown when neither the cache nor the download gave a bitmap; the colors stay as they
            // were.
            Toast.makeText(this,"item null",Toast.LENGTH_SHORT).show();
        }



    }






    /**
     * The translucent-status flag is cleared and the bar-background flag added so the window
     * paints the status bar itself; the color is applied only on Lollipop (API 21) and later,
     * where setStatusBarColor exists.
     */
    public void setStatusBarColor(int color){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);

        }
    }
}
