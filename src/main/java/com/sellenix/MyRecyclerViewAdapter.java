/*
 * Binds the tutorial list built in MainActivity to recycler_item rows showing title, difficulty,
 * step count and a thumbnail loaded with Picasso. Tapping a row opens PagerActivity with the
 * config and that tutorial's steps as extras. The config sits in a static field so the static
 * holder class can reach it when a row is clicked.
 */
package com.sellenix;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    private static MyClickListener myClickListener;
    List<Tutorial> mDataset;
    /**
     * Because this field is static, all adapter instances share it, and the most recently
     * constructed adapter's config is the one sent on clicks.
     */
    private static AppConfig CurrentConfig;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        MyRecyclerViewAdapter.myClickListener = myClickListener;
    }

    public MyRecyclerViewAdapter(List<Tutorial> myDataset, AppConfig Current) {
        mDataset = myDataset;
        CurrentConfig = Current;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        holder.Title.setText(mDataset.get(position).getTitle());
        holder.Difficulty.setText(mDataset.get(position).getDifficulty());
        List<Step> TempSteps = mDataset.get(position).getSteps();
        // Indexing with size() - 1 needs at least one step, which MainActivity guarantees by
        // dropping tutorials that have no steps.
        Log.e("Image", TempSteps.get(TempSteps.size() - 1).getImage());

        // The last step's image is used as the tutorial thumbnail
        Picasso.with(holder.context).load(TempSteps.get(TempSteps.size() - 1).getImage()).into
                (holder.Image);
        // For example, a tutorial with three steps shows "3 Steps".
        holder.StepCount.setText(String.valueOf(TempSteps.size()) + " Steps");
        // The holder keeps the same list so onClick can look up the tutorial by adapter position.
        holder.mDatasetTemp = mDataset;
    }

    public void addItem(Tutorial dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // The list must change before notifyItemRemoved so the RecyclerView sees the new item
        // count.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Caches the row's views and Context once per inflated view. Clicks resolve the row through
     * getAdapterPosition, so a recycled holder always opens the tutorial it currently shows.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView Title;
        TextView Difficulty;
        TextView StepCount;
        ImageView Image;
        Context context;
        List<Step> Steps;
        List<Tutorial> mDatasetTemp;

        public DataObjectHolder(View itemView) {
            super(itemView);
            Title = (TextView) itemView.findViewById(R.id.Title);
            Difficulty = (TextView) itemView.findViewById(R.id.Difficulty);
            StepCount = (TextView) itemView.findViewById(R.id.StepCount);
            Image = (ImageView) itemView.findViewById(R.id.Image);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
            context = itemView.getContext();
        }

        @Override
        public void onClick(View v) {
            Intent startActivityIntent = new Intent(context, PagerActivity.class);
            startActivityIntent.putExtra("config", CurrentConfig);
            // The cast to Serializable succeeds only if the stored list implementation is
            // Serializable. The cast is needed because putExtra has no overload for a plain List.
            Steps = mDatasetTemp.get(getAdapterPosition()).getSteps();
            startActivityIntent.putExtra("steps", (Serializable) Steps);
            context.startActivity(startActivityIntent);
            Log.e("Clicked", String.valueOf(getAdapterPosition()));

        }
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
