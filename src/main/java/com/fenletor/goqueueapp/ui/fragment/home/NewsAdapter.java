/*
 * Feeds a RecyclerView with news rows and, when load-more is on, one trailing footer row with a
 * progress bar for paging. HomeFragment supplies the list, opens a news item on click, and owns
 * the presenter that fetches more data. setLoadState records the paging state and asks the
 * presenter for new data until the end has been reached. The footer's bind turns the stored state
 * into the progress bar's visibility and marks the end.
 */
package com.fenletor.goqueueapp.ui.fragment.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenletor.goqueueapp.R;
import com.fenletor.goqueueapp.model.News;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids from getItemViewType, switched on in onCreateViewHolder; an unknown type falls
     * back to a news row.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;
    public HomeFragment fragment;
    private ArrayList<News> dataList;
    public ImageLoader imageLoader;
    /**
     * Paging states stored in loadState and read only when the footer binds. The default of 0
     * matches none of them, so the bar is left as the layout inflates it until setLoadState is
     * called.
     */
    public final int LOADING = 1, LOADING_COMPLETE = 2, LOADING_END = 3;
    /**
     * When false, no footer is counted and no position counts as a footer.
     */
    private boolean isOpenLoadMore;
    private int loadState;
    /**
     * Set to true by the footer bind once LOADING_END is reached, directly or by fallthrough.
     * While true, setLoadState stops asking the presenter for new data.
     */
    public boolean lastItemStatus;

    public NewsAdapter(ArrayList<News> dataList, HomeFragment fragment, boolean isOpenLoadMore) {
        this.dataList = dataList;
        imageLoader = ImageLoader.getInstance();
        this.fragment = fragment;
        this.isOpenLoadMore = isOpenLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer only when load-more is on. For example, 10 news items
        // give 11 rows, and position 10 is the footer.
        if (isFooterView(position)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_ITEM:
                viewHolder = new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news, parent, false));
                break;
            case TYPE_FOOTER:
                viewHolder = new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_refresh_footer, parent, false));
                break;
            default:
                viewHolder = new NewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            // Footer holders are handled below, so a news holder's position always lies inside
            // dataList.
            News news = dataList.get(position);
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            newsViewHolder.newsTitle.setText(news.getTitle());
            // Visibility is set in both branches because a recycled holder may still carry the
            // previous row's state.
            if (news.getCategoryTitle() != null && !news.getCategoryTitle().isEmpty()) {
                newsViewHolder.newsCategoryTitle.setText(news.getCategoryTitle());
                newsViewHolder.newsCategoryTitle.setVisibility(View.VISIBLE);
            } else {
                newsViewHolder.newsCategoryTitle.setVisibility(View.GONE);
            }
            imageLoader.displayImage(news.getImagePath(), newsViewHolder.newsImage);
            // A new listener is set on every bind, so a recycled view opens the news it now shows.
            newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.navigateToNewsDetails(news);
                }
            });
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // once the last item has been reached, every state falls through to hiding the loading bar
            switch (loadState) {
                case LOADING:
                    if (!lastItemStatus) {
                        footViewHolder.loadingbar.setVisibility(View.VISIBLE);
                        lastItemStatus = false;
                        break;
                    }
                case LOADING_COMPLETE:
                    if (!lastItemStatus) {
                        footViewHolder.loadingbar.setVisibility(View.INVISIBLE);
                        footViewHolder.loadingbar.setVisibility(View.GONE);
                        lastItemStatus = false;
                        break;
                    }
                case LOADING_END:
                    // Once lastItemStatus is true, later binds hide the bar whatever the state,
                    // and setLoadState no longer asks for data.
                    footViewHolder.loadingbar.setVisibility(View.GONE);
                    lastItemStatus = true;
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size() + getFooterViewCount();
    }

    private int getFooterViewCount() {
        // An empty list gets no footer even with load-more on. getItemCount is then 0, so
        // isFooterView is never reached.
        return isOpenLoadMore && !dataList.isEmpty() ? 1 : 0;
    }

    private boolean isFooterView(int position) {
        return isOpenLoadMore && position >= (getItemCount() - 1);
    }

    /**
     * Only notifies the RecyclerView and does not change dataList, so the new items must already
     * be in it. Positions outside 0..size are ignored. The changed range also covers the footer:
     * inserting 5 items at position 10 with a footer inserts rows 10–14 and rebinds 6 rows from
     * 10.
     */
    public void insert(ArrayList<News> datas, int position) {
        if (position <= dataList.size() && position >= 0) {
            notifyItemRangeInserted(position, datas.size());
            notifyItemRangeChanged(position, datas.size() + getFooterViewCount());
        }
    }

    public void setLoadMoreData(ArrayList<News> datas) {
        // Uses the current end of dataList as the insert position.
        insert(datas, (dataList.size()));
    }

    public void setLoadState(int loadState) {
        // The new state takes effect only the next time the footer is bound.
        this.loadState = loadState;
        // Keeps requesting data from the presenter until a footer bind has marked the last item.
        if (!lastItemStatus) {
            fragment.homePresenter.setNewData();
        }
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView newsImage;
        TextView newsCategoryTitle;
        TextView newsTitle;

        public NewsViewHolder(View itemView) {
            super(itemView);
            newsImage = itemView.findViewById(R.id.imageview_home_news);
            newsCategoryTitle = itemView.findViewById(R.id.textview_home_news_category_title);
            newsTitle = itemView.findViewById(R.id.textview_home_news_title);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        ProgressBar loadingbar;

        public FootViewHolder(View itemView) {
            super(itemView);
            loadingbar = itemView.findViewById(R.id.progress_home_new_footer_loading);
        }
    }

}
