/*
 * Shows a hadith's title, posting date and image, all taken from string extras in the launching
 * Intent, with a button that just closes the screen.
 */
package app.daltaza.com.hotdcontentmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ApproveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Hadith h = (Hadith) intent.getSerializableExtra("hadith");
        setContentView(R.layout.activity_approve);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.titleApprove);
        TextView date = (TextView) findViewById(R.id.dateApprove);
        ImageView image = (ImageView) findViewById(R.id.imageApprove);
        Button approveButton = (Button) findViewById(R.id.ApproveButtonA);

        // The title, date and image URL come from separate string extras, not from the serialized
        // "hadith" extra.
        title.setText(getIntent().getStringExtra("title"));
        date.setText("Posted on:" + getIntent().getStringExtra("date"));

        // Picasso fetches the image from the "url" extra in the background and puts it in the view
        // when it arrives.
        Picasso.with(getApplicationContext()).
                load(getIntent().getStringExtra("url")).
                into(image);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the screen; no result is set and no request is sent.
                finish();
            }
        });

    }

}
