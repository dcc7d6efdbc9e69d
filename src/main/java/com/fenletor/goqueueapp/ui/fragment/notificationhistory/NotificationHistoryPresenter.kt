/*
 * Presenter for the notification history screen that wraps server requests and turns notification
 * links into screen changes. navigateToSelectedPage reads a link's host and "category" and either
 * navigates at once or builds a listener and hands it to one of the request methods. Each of those
 * request methods shows the loading indicator first, and the listeners here dismiss it when the
 * answer arrives. On success, a listener reads the result from DataCollectionHelper instead of the
 * JSON body, then calls a navigation method on the fragment.
 */
package com.fenletor.goqueueapp.ui.fragment.notificationhistory

import android.net.Uri
import android.text.TextUtils
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

class NotificationHistoryPresenter(val notificationHistoryView: NotificationHistoryFragment) : BasePresenter {

    /**
     * Shows the loading indicator before requesting, so the caller's listener must dismiss it.
     */
    fun callGetAppNotification(listener: WebAPIListener<JsonObject>,
                               date: String?,
                               lastItemID: String,
                               regID: String) {
        LoadingHelper.show()

        CallAPI.callGetAppNotificationByLastRecordId(listener, date, lastItemID, regID)
    }

    /**
     * Sends the same request as above with a null date and shows no loading indicator, so its
     * listener has no indicator to dismiss.
     */
    fun callGetAppNotificationByLastRecordId(listener: WebAPIListener<JsonObject>,
                               lastItemID: String,
                               regID: String) {

        CallAPI.callGetAppNotificationByLastRecordId(listener, null, lastItemID, regID)
    }

    /**
     * Despite its name, this requests the detail of one queue ticket for ticketId and regID.
     */
    fun callGetShopQueueHistory(listener: WebAPIListener<JsonObject>,
                                ticketId: String,
        regID: String) {
        LoadingHelper.show()

        CallAPI.getQueueTicketDetail(listener, ticketId, regID)
    }

    fun callGetNewsDetail(listener: WebAPIListener<JsonObject>,
                          newsId: String) {
        LoadingHelper.show()

        CallAPI.callGetNewsDetail(listener, newsId)
    }

    fun callGetBookingDetail(listener: WebAPIListener<JsonObject>,
                                bookingCode: String,
                                regID: String) {
        LoadingHelper.show()

        CallAPI.callGetBookingDetail(listener, bookingCode, regID)
    }

    fun setNewData() {
        // Adds DataCollectionHelper.nextPeriodNotificationList to the adapter as more items. It
        // throws if the fragment has not yet created its adapter.
        notificationHistoryView.notificationHistoryAdapter!!.setLoadMoreData(DataCollectionHelper.nextPeriodNotificationList)
    }

    // Opens the page that a notification link points to, by its host and "category" parameter
    fun navigateToSelectedPage(uri: Uri) {
        // Links with any other scheme, any host other than "open", or an unlisted category fall
        // through and do nothing.
        if (TextUtils.equals(uri.scheme, notificationHistoryView.getString(R.string.notification_histroy_scheme))) {

            when (uri.host) {
                "open" -> {
                    when (uri.getQueryParameter("category")) {
                        "coupon" -> {
                            notificationHistoryView.navigateToMyReward()
                        }
                        "webgo_queue" -> {
                            // A queue link must carry "target_id"; without it the !! throws before
                            // any request is sent.
                            val ticketId = uri.getQueryParameter("target_id")!!
                            val listener = object:WebAPIListener<JsonObject> {
                                override fun run(t: JsonObject?, status: Boolean) {
                                    // Dismissed before the status check, so the indicator closes
                                    // on both success and failure.
                                    LoadingHelper.dismiss()
                                    if (status) {
                                        // On success the ticket and its queue list are taken from
                                        // DataCollectionHelper, and ticket must be non-null here.
                                        notificationHistoryView.navigateToQueueDetail(DataCollectionHelper.ticket!!, DataCollectionHelper.queueInfoList)
                                    } else {
                                        // A body on failure carries the server's "msg". A null body,
                                        // or one without a "msg", means no usable response arrived.
                                        if (t != null && (t.get("msg") as? JsonPrimitive)?.asString != null) {
                                            // If the fragment has no activity when the answer
                                            // arrives, the listener returns without showing any
                                            // dialog.
                                            Utils.showDialog(notificationHistoryView.activity ?: return,
                                                "",
                                                t.get("msg").asString,
                                                false,
                                                false)

                                        } else {
                                            Utils.showNoConnectionDialog(notificationHistoryView.activity ?: return)
                                        }
                                    }
                                }
                            }
                            // regID must already be set in DataCollectionHelper, or this throws
                            // before the request.
                            callGetShopQueueHistory(listener, ticketId, DataCollectionHelper.regID!!)
                        }
                        "news" -> {
                            val newsId = uri.getQueryParameter("target_id")!!
                            // target_id must be numeric, or toInt throws. A cached news item opens
                            // at once with no request and no loading indicator.
                            val news = DataCollectionHelper.getNewsByNewsID(newsId.toInt())
                            if(news != null){
                                notificationHistoryView.navigateToNewsDetail(news)
                            } else {
                                val listener = object: WebAPIListener<JsonObject> {
                                    override fun run(t: JsonObject?, status: Boolean) {
                                        if (status) {
                                            LoadingHelper.dismiss()
                                            // The news item is built from the last detail response
                                            // held in DataCollectionHelper.
                                            notificationHistoryView.navigateToNewsDetail(DataCollectionHelper.getNewByGetNewsDetail()!!)
                                        } else {
                                            LoadingHelper.dismiss()
                                            // Unlike the queue branch, an empty "msg" also counts
                                            // as missing here. For example, msg "" shows the
                                            // no-connection dialog in this branch, but an empty
                                            // message dialog in the queue branch.
                                            if (t != null && !(t.get("msg") as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                                Utils.showDialog(notificationHistoryView.activity ?: return,
                                                    "",
                                                    t.get("msg").asString,
                                                    true,
                                                    false)

                                            } else {
                                                Utils.showNoConnectionDialog(notificationHistoryView.activity ?: return)
                                            }
                                        }
                                    }
                                }

                                callGetNewsDetail(listener, newsId)
                            }
                        }
                        "webgo_booking" -> {
                            val bookingId = uri.getQueryParameter("target_id")!!
                            val listener = object: WebAPIListener<JsonObject> {
                                override fun run(t: JsonObject?, status: Boolean) {
                                    if (status) {
                                        LoadingHelper.dismiss()
                                        // stampBookingData is set from the latest booking response
                                        // before navigating, so the detail screen reads it.
                                        // bookingReturnData must be non-null on success.
                                        DataCollectionHelper.stampBookingData = DataCollectionHelper.bookingReturnData!!.deepCopy()
                                        notificationHistoryView.navigateToBookingDetail()
                                    } else {
                                        LoadingHelper.dismiss()
                                        if (t != null && !(t.get("msg") as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                            Utils.showDialog(notificationHistoryView.activity ?: return,
                                                "",
                                                t.get("msg").asString,
                                                false,
                                                false)

                                        } else {
                                            Utils.showNoConnectionDialog(notificationHistoryView.activity ?: return)
                                        }
                                    }
                                }
                            }

                            // The link's target_id is sent as the booking code, together with the
                            // stored regID.
                            callGetBookingDetail(listener, bookingId, DataCollectionHelper.regID!!)
                        }
                    }

                }
            }
        }

    }
}
