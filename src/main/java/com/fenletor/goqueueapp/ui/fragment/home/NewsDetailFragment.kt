/*
 * Shows one news item as a date, a title, an image and an HTML description in a WebView.
 * newInstance stores the item on the field and in the arguments, and onCreate restores it from the
 * arguments only while the field is unset. start points the main presenter at this fragment and
 * sets up the screen chrome. setLabels then fills the views from curNews. A WebViewClient ties the
 * shared loading indicator to the page load.
 */
package com.fenletor.goqueueapp.ui.fragment.home

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.News
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment

import kotlin.jvm.JvmStatic

class NewsDetailFragment: GoQueueAppFragment() {

    override val backStack = "newsDetail"
    override lateinit var mainPresenter: MainPresenter
    val imageLoader = ImageLoader.getInstance()

    companion object{
        @JvmStatic
        fun newInstance(news:News):NewsDetailFragment{
            val fragment = NewsDetailFragment()
            // curNews is also kept in the arguments, so an instance the system recreates reads
            // it back in onCreate.
            fragment.curNews = news
            fragment.arguments = Bundle().apply { putSerializable("news", news) }
            return fragment
        }
    }

    lateinit var curNews:News

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment has the field unset and reads it from the "news" argument. A
        // fragment built without newInstance has null arguments and throws here.
        if (!::curNews.isInitialized) curNews = arguments!!.getSerializable("news") as News
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_detail, container, false)
    }

    override fun start(){
        super.start()

        // The presenter is pointed at this fragment before the chrome requests that follow.
        mainPresenter.fragmentView = this

        // Hides the bottom navigation bar, shows the share action and sets the title to the news
        // title label.
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_SHARE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.news.title"))
    }

    override fun setLabels() {
        super.setLabels()

        // Each lookup asserts view with !!, so setLabels must run only after onCreateView has
        // returned the layout.
        view!!.findViewById<TextView>(R.id.textview_news_date).text = curNews.date
        view!!.findViewById<TextView>(R.id.textview_news_title).text = curNews.title
        imageLoader.displayImage(curNews.imagePath, view!!.findViewById<ImageView>(R.id.imageview_news))


        view!!.findViewById<WebView>(R.id.webview_news_description).isHapticFeedbackEnabled = false
        view!!.findViewById<WebView>(R.id.webview_news_description).settings.javaScriptEnabled = true
        // Used for content that declares no charset of its own.
        view!!.findViewById<WebView>(R.id.webview_news_description).settings.defaultTextEncodingName = "utf-8"

        // Zero body margin and padding remove WebView's default page inset. Each &ldquo; entity
        // becomes a plain double quote.
        val modifiedHTML = "<body style=\"margin: 0; padding: 0\"> ${curNews.description.replace("&ldquo;","\"")}</body>"
        // The HTML is loaded inline as UTF-8, with null given for both the base URL and the
        // history URL.
        view!!.findViewById<WebView>(R.id.webview_news_description).loadDataWithBaseURL(null,modifiedHTML,"text/html","UTF-8",null)
        view!!.findViewById<WebView>(R.id.webview_news_description).setOnClickListener{

        }
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        view!!.findViewById<WebView>(R.id.webview_news_description).setOnLongClickListener{
            true
        }

        view!!.findViewById<WebView>(R.id.webview_news_description).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
                // The indicator shown here at page start is dismissed in onPageFinished.
                LoadingHelper.show()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                LoadingHelper.dismiss()
            }
        }
    }
}
