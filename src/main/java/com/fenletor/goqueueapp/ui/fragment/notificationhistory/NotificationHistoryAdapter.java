/*
 * Shows notification history entries in a RecyclerView, with an optional last footer row holding a
 * progress bar for load-more. getItemCount, getItemViewType and onCreateViewHolder share one rule:
 * when load-more is on and the list is not empty, the last position is the footer, and every
 * earlier position maps to the same index in dataList. Item rows bind text and an image, and hand
 * clicks to the fragment's presenter. The footer reads loadState and lastItemStatus to set the
 * progress bar's visibility. setLoadMoreData only notifies RecyclerView about entries already
 * added to dataList, and setLoadState records the state and, until loading has ended, calls the
 * presenter's setNewData.
 */
package com.fenletor.goqueueapp.ui.fragment.notificationhistory;

import android.graphics.Color;
import android.net.Uri;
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
import com.fenletor.goqueueapp.model.NotificationHistory;

import java.util.ArrayList;

public class NotificationHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type codes come from getItemViewType and are switched on in onCreateViewHolder;
     * any other value falls back to an item row.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    public NotificationHistoryFragment fragment;
    /**
     * The list is held by reference, so entries the caller adds to its own list show here once
     * RecyclerView is notified.
     */
    private ArrayList<NotificationHistory> dataList;
    /**
     * Holds LOADING, LOADING_COMPLETE or LOADING_END and is read only when the footer is bound.
     * The default 0 matches no case, so the footer keeps its inflated look until a state is set.
     */
    private int loadState;
    public ImageLoader imageLoader;
    public final int LOADING = 1;
    public final int LOADING_COMPLETE = 2;
    public final int LOADING_END = 3;
    private boolean isOpenLoadMore;
    /**
     * This becomes true once a footer is bound in LOADING_END. Nothing in this class sets it back
     * to false, so after that the footer stays GONE and setLoadState stops calling the presenter.
     */
    public boolean lastItemStatus;

    public NotificationHistoryAdapter(final ArrayList<NotificationHistory> dataList, NotificationHistoryFragment fragment, boolean isOpenLoadMore){
        super();
        this.dataList=dataList;
        imageLoader = ImageLoader.getInstance();
        this.fragment = fragment;
        this.isOpenLoadMore = isOpenLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterView(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //定义一个ViewHolder，返回给onBindViewHolder
        RecyclerView.ViewHolder viewHolder;

        /*
        If the viewType is TYPE_ITEM, which means item is NOT Loading Item, that has a notification
        If the viewType is TYPE_FOOTER, which means item is LOADING Item, that show the loading view
         */
        switch (viewType){
            case TYPE_ITEM:
                viewHolder = new NotificationHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_history, parent, false));
                break;
            case TYPE_FOOTER:
                viewHolder = new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_refresh_footer, parent, false));
                break;
            default:
                viewHolder = new NotificationHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification_history, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return dataList.size() + getFooterViewCount();
    }

    /**
     * The footer counts only when load-more is on and there is data, so an empty list has no
     * footer row.
     */
    private int getFooterViewCount() {
        return isOpenLoadMore && !dataList.isEmpty() ? 1 : 0;
    }

    /**
     * Example: 5 entries with load-more on give a count of 6, so position 5 is the footer and 0 to
     * 4 are entries. With load-more off this is never true.
     */
    private boolean isFooterView(int position) {
        return isOpenLoadMore && position >= getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NotificationHistoryViewHolder) {

            // The position is below dataList.size() here because the footer, the only extra
            // position, gets a FootViewHolder.
            final NotificationHistory notificationHistory = dataList.get(position);
            NotificationHistoryViewHolder notificationHistoryViewHolder = (NotificationHistoryViewHolder) holder;

            notificationHistoryViewHolder.historyTitle.setText(notificationHistory.getNotificationTitle());
            notificationHistoryViewHolder.historyDesc.setText(notificationHistory.getNotificationDesc());
            notificationHistoryViewHolder.historyCreateTime.setText(notificationHistory.getDisplayTime());

                // The fixed background colour is set before the loader is asked to display the
                // image path.
                int color = Color.parseColor("#EAA100");
                notificationHistoryViewHolder.historyImage.setBackgroundColor(color);
                imageLoader.displayImage(notificationHistory.getImagePath(), notificationHistoryViewHolder.historyImage);

            // The listener captures this row's entry, so a recycled holder gets a fresh listener
            // on each bind.
            notificationHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //direct to specific page according to the system page code & link
                    Uri uri = Uri.parse(notificationHistory.getOnClickAction());
                    fragment.notificationHistoryPresenter.navigateToSelectedPage(uri);
                }
            });
        }else if(holder instanceof FootViewHolder){
                FootViewHolder footViewHolder = (FootViewHolder) holder;

            // LOADING shows the bar, LOADING_COMPLETE hides it but keeps its space, and
            // LOADING_END removes it; once lastItemStatus is true, every case leaves it GONE.
            switch (loadState) {
                case LOADING:
                    // Loading Mode
                    if (!lastItemStatus) {
                        footViewHolder.loadingbar.setVisibility(View.VISIBLE);
                        lastItemStatus = false;
                    } else {
                        footViewHolder.loadingbar.setVisibility(View.GONE);
                        lastItemStatus = true;
                    }
                    break;
                case LOADING_COMPLETE:
                    if (!lastItemStatus) {
                        //加载完成后，隐藏loadingbar
                        footViewHolder.loadingbar.setVisibility(View.INVISIBLE);
                        lastItemStatus = false;

                    } else {
                        footViewHolder.loadingbar.setVisibility(View.GONE);
                        lastItemStatus = true;
                    }
                    break;
                case LOADING_END:
                    //加载到结束，改变isVisible状态，防止第二次刷新
                    footViewHolder.loadingbar.setVisibility(View.GONE);
                    lastItemStatus = true;
                    break;
                default:
                    break;
            }

        }
    }

    private class NotificationHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView historyTitle;
        TextView historyDesc;
        TextView historyCreateTime;
        ImageView historyImage;
        ImageView historyReadImage;

        public NotificationHistoryViewHolder(View itemView) {
            super(itemView);
            historyImage = itemView.findViewById(R.id.circularimageview_notification_history_image);
            historyTitle = itemView.findViewById(R.id.textview_notification_history_item_title);
            historyDesc = itemView.findViewById(R.id.textview_notification_history_item_desc);
            historyCreateTime = itemView.findViewById(R.id.textview_notification_history_item_create_time);
            historyReadImage = itemView.findViewById(R.id.imageview_notification_history_read);
        }
    }
    /**
     * 底部布局ViewHolder，item_news_refresh_footer
     */
    private class FootViewHolder extends RecyclerView.ViewHolder{
        ProgressBar loadingbar;

        public FootViewHolder(View itemView) {
            super(itemView);
            loadingbar = itemView.findViewById(R.id.progress_home_new_footer_loading);

        }
    }

    // Notifies the list about items already inserted at the given position
    public void insert(ArrayList<NotificationHistory> datas, int position){
        // This only notifies RecyclerView, so the entries must already be in dataList. A position
        // outside 0 to size is ignored without notice.
        if(position<=dataList.size()&&position>=0){
            notifyItemRangeInserted(position,datas.size());
            // When a footer exists, the changed range reaches one past the new entries, so the
            // footer is rebound with the current loadState. Example: position 10, 5 entries,
            // footer on: inserted 10 to 14, changed 10 to 15.
            notifyItemRangeChanged(position, datas.size()+getFooterViewCount());
        }
    }

    public void setLoadMoreData(ArrayList<NotificationHistory> newDataList){
        int currentSize=dataList.size();
        insert(newDataList,currentSize);
    }

    /**
     * The state is stored without notifying, so the footer shows it on its next bind.
     */
    public void setLoadState(int loadState){
        this.loadState=loadState;

        if(!lastItemStatus){
            //如果还没到结束加载，再去刷新状态
            fragment.notificationHistoryPresenter.setNewData();
        }
    }
}
