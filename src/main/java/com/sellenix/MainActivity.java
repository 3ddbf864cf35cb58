/*
 * Main screen that builds a tutorial list by joining two bundled JSON resources and shows it in a
 * RecyclerView through MyRecyclerViewAdapter. The AppConfig from the "config" extra drives
 * everything optional: whether a banner ad appears, which menu items show and what they are
 * titled, and which URLs they open. Steps are matched to tutorials by tutorial_id. Tutorials
 * without a title or without any matching step are dropped. Menu selections open their URLs with
 * ACTION_VIEW intents.
 */
package com.sellenix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CurrentConfig is assigned in onCreate, which runs before the menu callbacks that read it.
 */
public class MainActivity extends AppCompatActivity {
    AppConfig CurrentConfig;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize app stuff with the config
        Intent i = getIntent();
        // Every later branch reads this object, so the launching intent must carry a "config"
        // extra.
        CurrentConfig = (AppConfig) i.getSerializableExtra("config");

        // Read the tutorial and step lists from the raw resources
        InputStream InputStr = getResources().openRawResource(R.raw.tutorials);
        String TutorialJson, StepJson;
        // readTextFile closes the stream it reads, which is why a new stream is opened for the
        // steps file.
        TutorialJson = readTextFile(InputStr);
        InputStr = getResources().openRawResource(R.raw.steps);
        StepJson = readTextFile(InputStr);

        // The banner is built in code with the configured unit id and added to the "banner"
        // layout. When the flag is false, that layout stays empty.
        if (CurrentConfig.hasAdmobBanner) {
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(CurrentConfig.AdmobBanner);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.banner);
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        JSONArray TutorialsArray = null;
        try {
            TutorialsArray = new JSONArray(TutorialJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Tutorial> Final_Tutorials = new ArrayList<>();
        // Fields are read in the order id, title, difficulty, and the first failing getter stops
        // the rest. For example, a missing "title" leaves it null and the tutorial is later
        // excluded. A missing "difficulty" still keeps the tutorial, with a null difficulty.
        for (int tutorialIndex = 0; tutorialIndex < TutorialsArray.length(); tutorialIndex++) {
            JSONObject jsonobject = null;
            try {
                jsonobject = TutorialsArray.getJSONObject(tutorialIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonobject != null) {
                int tutorial_id = 0;
                String tutorial_title = null;
                String tutorial_difficulty = null;
                try {
                    tutorial_id = jsonobject.getInt("id");
                    tutorial_title = jsonobject.getString("title");
                    tutorial_difficulty = jsonobject.getString("difficulty");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Collect the steps belonging to this tutorial
                List<Step> Final_Steps = new ArrayList<>();
                JSONArray StepsArray = null;
                try {
                    // The steps JSON is parsed again for every tutorial. With 10 tutorials of 5
                    // steps each, that is 10 parses and 500 step checks.
                    StepsArray = new JSONArray(StepJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int stepIndex = 0; stepIndex < StepsArray.length(); stepIndex++) {
                    JSONObject jsonobject2 = null;
                    try {
                        jsonobject2 = StepsArray.getJSONObject(stepIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonobject2 != null) {
                        int step_id, tuto_id;
                        String step_text, step_image;
                        // All four fields are read before the match test, so a step missing any of
                        // them is skipped even if it belongs to this tutorial.
                        try {
                            step_id = jsonobject2.getInt("id");
                            tuto_id = jsonobject2.getInt("tutorial_id");
                            step_text = jsonobject2.getString("text");
                            step_image = jsonobject2.getString("image");

                            // Steps keep their order in the file; nothing sorts them by id.
                            if (tuto_id == tutorial_id) {
                                Final_Steps.add(new Step(step_id, tuto_id, step_text, step_image));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                // The adapter reads the last step of every tutorial, so requiring at least one
                // step here is what keeps that index valid.
                if (tutorial_title != null && Final_Steps.size() > 0) {
                    Final_Tutorials.add(new Tutorial(tutorial_id, tutorial_title, tutorial_difficulty, Final_Steps));
                }
            }


        }


        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);


        // Recycler Initialisation starts here
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives the config so a row click can forward it to PagerActivity.
        mAdapter = new MyRecyclerViewAdapter(Final_Tutorials, CurrentConfig);
        mRecyclerView.setAdapter(mAdapter);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // This unboxes the Boolean flag, so setHasMoreApps must have been called before the config
        // was sent.
        if (!CurrentConfig.hasMoreApps) {
            MenuItem moreapptitem = menu.findItem(R.id.MoreApps);
            moreapptitem.setVisible(false);
        }

        // Change Menu Items
        if (CurrentConfig.menu_item1_text == null) {
            MenuItem menuItem = menu.findItem(R.id.item1);
            menuItem.setVisible(false);
        } else {
            MenuItem menuItem = menu.findItem(R.id.item1);
            menuItem.setTitle(CurrentConfig.menu_item1_text);
        }

        if (CurrentConfig.menu_item2_text == null) {
            MenuItem menuItem = menu.findItem(R.id.item2);
            menuItem.setVisible(false);
        } else {
            MenuItem menuItem = menu.findItem(R.id.item2);
            menuItem.setTitle(CurrentConfig.menu_item2_text);
        }

        if (CurrentConfig.menu_item3_text == null) {
            MenuItem menuItem = menu.findItem(R.id.item3);
            menuItem.setVisible(false);
        } else {
            MenuItem menuItem = menu.findItem(R.id.item3);
            menuItem.setTitle(CurrentConfig.menu_item3_text);
        }

        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the store listing for this app's own package name.
            case R.id.rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                        ".com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                break;
            case R.id.item1:
                if (CurrentConfig.menu_item1_url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CurrentConfig
                            .menu_item1_url)));
                }
                break;
            case R.id.item2:
                if (CurrentConfig.menu_item2_url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CurrentConfig
                            .menu_item2_url)));
                }
                break;
            case R.id.item3:
                if (CurrentConfig.menu_item3_url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CurrentConfig
                            .menu_item3_url)));
                }
                break;
            case R.id.MoreApps:
                // The flag is checked again here even though the item is already hidden when it is
                // false.
                if (CurrentConfig.hasMoreApps) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CurrentConfig
                            .MoreAppsUrl)));
                }
                break;
            // This is the up arrow enabled in onCreate, and it behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Every selection is reported as handled, including unknown ids.
        return true;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks, then decodes it with the platform default
     * charset through ByteArrayOutputStream.toString(). If an IOException interrupts the loop, it
     * returns whatever bytes were already copied, possibly an empty string.
     */
    public String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }

}
