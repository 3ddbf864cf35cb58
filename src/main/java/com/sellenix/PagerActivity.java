/*
 * Shows a tutorial's steps with a ViewPager, one page a step in the list's order, each page the
 * step's text and its image loaded with Picasso. It gets the AppConfig as "config" and the steps
 * as "steps" from MyRecyclerViewAdapter. With Virality on in the config, a Share action sends the
 * app's store link as text.
 */
package com.sellenix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PagerActivity extends AppCompatActivity {
    /**
     * Read by onCreateOptionsMenu, so the intent must carry "config". Without it the lookup of
     * hasVirality there fails.
     */
    AppConfig CurrentConfig;
    /**
     * Shared with StepPagerAdapter. Its order is the page order, and getCount reads it with no
     * null check, so the intent must carry "steps".
     */
    List<Step> Steps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        Intent i = getIntent();
        CurrentConfig = (AppConfig) i.getSerializableExtra("config");
        // Unchecked cast: the extra must be a serializable List of Step, as MyRecyclerViewAdapter
        // sends it.
        Steps = (List<Step>) i.getSerializableExtra("steps");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set only after Steps is filled, because the pager asks getCount at once.
        pager.setAdapter(new StepPagerAdapter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pager, menu);
        // The share item stays hidden unless the config turns virality on.
        menu.findItem(R.id.share).setVisible(CurrentConfig.hasVirality);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The link is built from the package name at run time. For the package com.sellenix it
            // ends in "id=com.sellenix", as PagerActivityTest expects.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName());
            startActivity(shareIntent);
            return true;
        }
        // Any other item, home included, is handled by AppCompatActivity.
        return super.onOptionsItemSelected(item);
    }

    class StepPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Steps.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching to the container, so the page can be filled first and
            // then added once below. Attaching it here as well would add it twice.
            View page = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.pager_item, container, false);
            ((TextView) page.findViewById(R.id.StepText)).setText(Steps.get(position).getText());
            // Picasso loads the image asynchronously into this page's ImageView. Until it
            // finishes, the view shows whatever the layout sets.
            Picasso.with(PagerActivity.this).load(Steps.get(position).getImage())
                    .into((ImageView) page.findViewById(R.id.StepImage));
            container.addView(page);
            // The page view itself is the key object. This is why isViewFromObject compares by
            // identity and destroyItem can cast it back to a View to remove it.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
