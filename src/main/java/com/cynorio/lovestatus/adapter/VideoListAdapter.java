/*
 * Shows video entries in a RecyclerView as cards with a Glide-loaded thumbnail and a marquee
 * title, plus spinner rows for paged loading. The first constructor serves a paged online list and
 * adds a scroll listener that asks OnLoadMoreListener for more items when the user nears the end.
 * The caller then appends items and calls setLoaded to re-arm it. The second constructor serves a
 * list of saved file paths and titles them "<title> <n>". Card taps go through getItem to
 * VideoItemClickListener with the item that matches the active source.
 */
package com.cynorio.lovestatus.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynorio.lovestatus.CategoryData.VideoData;
import com.cynorio.lovestatus.R;
import com.cynorio.lovestatus.VideoListActivity;
import com.cynorio.lovestatus.config.Utility;
import com.cynorio.lovestatus.listener.OnLoadMoreListener;
import com.cynorio.lovestatus.listener.VideoItemClickListener;

import java.util.ArrayList;

/**
 * Serves one of two sources. When downloadedList has entries it wins for count, binding and
 * clicks, and dataList is ignored. Otherwise dataList is used, where a null element marks the
 * load-more spinner row.
 */
public class VideoListAdapter extends RecyclerView.Adapter {
    /**
     * Only null entries of dataList get VIEW_PROG; onCreateViewHolder treats any type other than
     * VIEW_ITEM as a spinner row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private ArrayList<Object> dataList = new ArrayList<>();
    private ArrayList<String> downloadedList = new ArrayList<>();
    private String title = "";
    /**
     * Becomes true once more items are requested and is cleared only by setLoaded, so the listener
     * fires at most once per page until the caller finishes appending.
     */
    private boolean loading;
    private VideoItemClickListener videoItemClickListener;
    // The minimum amount of items to have below your percentage of the list before loading more.
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;
    private Context context;
    private RequestOptions options;

    /**
     * The recycler must already have a LinearLayoutManager; the cast below throws for any other
     * manager type. The same manager instance is read on every scroll event.
     */
    public VideoListAdapter(Context context, ArrayList<Object> dataList, RecyclerView recyclerView) {
        this.dataList = dataList;
        this.context = context;
        options = new RequestOptions()
                .fallback(R.drawable.graphic)
                .error(R.drawable.graphic)
                .placeholder(R.drawable.graphic);
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 30 items and item 25 as the last visible one, 30 <= 25 + 5 holds and a load
                // is requested. With item 24 last visible, 30 > 29 and nothing happens.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so paging stays blocked until
                    // setLoaded is called.
                    loading = true;
                }
            }
        });
    }

    /**
     * Constructor for a list of saved video paths. No scroll listener is added, so onLoadMore
     * never fires and dataList stays empty.
     */
    public VideoListAdapter(Context context, ArrayList<String> downloadedList, String title) {
        this.downloadedList = downloadedList;
        this.title = title;
        this.context = context;
        options = new RequestOptions()
                .fallback(R.drawable.logo)
                .error(R.drawable.graphic)
                .placeholder(R.drawable.logo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_video, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lode_more_progress, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    public void setVideoItemClickListener(VideoItemClickListener videoItemClickListener) {
        this.videoItemClickListener = videoItemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Saved files have no stored name, so rows are numbered from 1 after the given title,
            // e.g. position 2 shows "<title> 3".
            if (downloadedList.size() > 0) {
                viewHolder.txtVideoName.setText(title + " " + (position + 1));
                Glide.with(context)
                        .load(downloadedList.get(position))
                        .apply(options.centerCrop())
                        .into(viewHolder.imgThumbVideo);
            } else {
                Object object = dataList.get(position);
                if (object instanceof VideoData) {
                    VideoData videoData = (VideoData) object;
                    // The VideoData object itself is rewritten, so the shortened title persists
                    // across rebinds. "my_video_clip.mp4" becomes "my_video_c", which no longer
                    // contains ".mp4" and later shows as is. "a.mp4" at position 2 becomes "Mix
                    // Videos3".
                    if (videoData.getTitle() != null
                            && (videoData.getTitle().contains(".mp4") || videoData.getTitle().contains(".MP4"))) {
                        if (videoData.getTitle().length() > 10) {
                            videoData.setTitle(videoData.getTitle().substring(0, 10));
                        } else {
                            videoData.setTitle("Mix Videos" + (position + 1));
                        }
                        viewHolder.txtVideoName.setText(videoData.getTitle());
                    } else {
                        viewHolder.txtVideoName.setText(videoData.getTitle());
                    }
                    // Uses the thumbnail link when it is non-null and non-empty, otherwise the
                    // video URL itself. The options' placeholder, error and fallback images cover
                    // loads that fail or are still pending.
                    Glide.with(context)
                            .load((videoData.getThum() != null && videoData.getThum().length() > 0) ? videoData.getThum() : videoData.getUrl())
                            .apply(options.centerCrop())
                            .into(viewHolder.imgThumbVideo);
                }
            }
        } else {
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Returns a String path while saved files are shown, otherwise the dataList element, so click
     * handlers must accept both kinds.
     */
    private Object getItem(int position) {
        if (downloadedList.size() > 0) return downloadedList.get(position);
        else return dataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only dataList decides the type. When saved files are shown, dataList is empty and every
        // row becomes a video card.
        return dataList.size() > 0 && dataList.get(position) == null ? VIEW_PROG : VIEW_ITEM;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Saved files take priority whenever there is at least one. Null placeholders in dataList
        // count as rows so the spinner can be displayed.
        return downloadedList.size() > 0 ? downloadedList.size() : dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LinearLayout llProgress;

        /**
         * In VideoListActivity the spinner box is made square at a 2.5th of the screen width, e.g.
         * 1080 / 2.5 = 432 px per side, so it matches the thumbnail height set by ViewHolder.
         */
        ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            llProgress = itemView.findViewById(R.id.llProgress);

            if (context instanceof VideoListActivity) {
                llProgress.getLayoutParams().height = (int) (Utility.getInstance().getDeviceWidth() / 2.5);
                llProgress.getLayoutParams().width = (int) (Utility.getInstance().getDeviceWidth() / 2.5);
            }

        }

    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView imgThumbVideo, imgPlay;
        AppCompatTextView txtVideoName;
        CardView cardView;

        private ViewHolder(View itemView) {
            super(itemView);
            imgThumbVideo = itemView.findViewById(R.id.imgThumbVideo);
            imgPlay = itemView.findViewById(R.id.imgPlay);
            txtVideoName = itemView.findViewById(R.id.txtVideoName);
            txtVideoName.setGravity(Gravity.CENTER_HORIZONTAL);
            txtVideoName.setSelected(true);
            cardView = itemView.findViewById(R.id.cardView);
            cardView.setOnClickListener(this);

            // Sizes depend on the host: in VideoListActivity only the thumbnail height is set
            // (1080 / 2.5 = 432 px). Elsewhere the whole card is fixed to a fifth of the screen
            // height and width / 1.9, e.g. 1920 / 5 = 384 and 1080 / 1.9 = 568 px.
            if (context instanceof VideoListActivity) {
                imgThumbVideo.getLayoutParams().height = (int) (Utility.getInstance().getDeviceWidth() / 2.5);
            } else {
                cardView.getLayoutParams().height = Utility.getInstance().getDeviceHeight() / 5;
                cardView.getLayoutParams().width = (int) (Utility.getInstance().getDeviceWidth() / 1.9);
            }
            imgPlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes the same source that getItemCount used, so getItem
            // returns the row that was tapped.
            int position = getLayoutPosition();
            if (videoItemClickListener != null) {
                videoItemClickListener.videoItemClick(getItem(position), position);
            }
        }
    }
}
