/*
 * Shows the three language choices in a vertical list, ticks the one that matches
 * DataCollectionHelper.lang and lets the user pick another. A pick opens a confirmation dialog. On
 * confirm, changeLang checks the network through SettingsLanguagePresenter, switches the language
 * and sends the registration call. On success it resets the update time and init checks, clears
 * cached lists, reloads the needed API data and rebinds the list. On failure it restores the
 * language held in langCode. build must have created the presenter before any pick, since the
 * presenter is lateinit.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.language

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.Utils
import kotlinx.android.synthetic.main.fragment_settings_language.view.*
import kotlinx.android.synthetic.main.item_setting_list.view.*

class SettingsLanguageFragment: GoQueueAppFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): SettingsLanguageFragment {
            return SettingsLanguageFragment()
        }
    }

    // Each entry pairs the code compared against DataCollectionHelper.lang with the title shown in
    // its row and the confirmation text shown as the dialog body.
    enum class LangaugeType(val code: String, val title: String, val msg: String) {
        TC(code = "tc",
            title = DataCollectionHelper.getLabel(key = "apps.text.language.tc.btn"),
            msg = DataCollectionHelper.getLabel(key = "apps.text.setting.ChangeLanguage.ToTC.msg")),
        EN(code = "en",
            title = DataCollectionHelper.getLabel(key = "apps.text.language.en.btn"),
            msg = DataCollectionHelper.getLabel(key = "apps.text.setting.ChangeLanguage.ToEN.msg")),
        SC(code = "sc",
            title = DataCollectionHelper.getLabel(key = "apps.text.language.sc.btn"),
            msg = DataCollectionHelper.getLabel(key = "apps.text.setting.ChangeLanguage.ToSC.msg"))
    }

    override lateinit var mainPresenter: MainPresenter
    override val backStack: String = "settingsLanguage"
    lateinit var settingsLanguagePresenter: SettingsLanguagePresenter
    // Holds the language in effect when the fragment was created. It changes only after a
    // successful registration call, so the failure branch can restore it.
    var langCode = DataCollectionHelper.lang

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Rows appear in this list's order: TC, EN, then SC.
        val langaugeList = arrayListOf<LangaugeType>(LangaugeType.TC, LangaugeType.EN, LangaugeType.SC)

        val view = inflater.inflate(R.layout.fragment_settings_language, container, false)


        view.recyclerview_language.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.recyclerview_language.adapter = LangAdapter(langaugeList)

        return view

    }
    override fun build() {
        super.build()
        settingsLanguagePresenter = SettingsLanguagePresenter(this)
    }
    // Registers this fragment with the main presenter, hides the bottom navigation bar and the
    // action button, and sets the title from the language label.
    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel(key = "apps.text.setting.language.title"))
    }

    override fun setLabels() {
        super.setLabels()
    }

    inner class LangAdapter(val langList: ArrayList<LangaugeType>) : RecyclerView.Adapter<LangAdapter.LangViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsLanguageFragment.LangAdapter.LangViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_setting_list, parent, false)
            return LangViewHolder(view)
        }

        override fun getItemCount(): Int {
            return langList.size
        }

        /**
         * Returning the position gives each row its own view type, so a holder is never reused for
         * a different row.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(holder: SettingsLanguageFragment.LangAdapter.LangViewHolder, position: Int) {
            val lang = langList.get(position)
            holder.title.text = lang.title
            holder.image.setImageResource(R.drawable.ic_tick)

            // With DataCollectionHelper.lang = "en", for example, the EN row shows the tick and
            // has no click listener, while the TC and SC rows hide the tick and open the dialog
            // for their own code and msg.
            if (DataCollectionHelper.lang != lang.code) {
                holder.image.visibility = View.GONE
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        changeLang(code = lang.code, msg = lang.msg)
                    }
                })
            } else {
                holder.image.visibility = View.VISIBLE
                // The current language is not selectable
                holder.itemView.setOnClickListener(null)
            }
        }

        inner class LangViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title = itemView.textview_left_title
            val image = itemView.imageview_right_icon
        }
    }

    fun changeLang(code: String, msg: String) {
        // The dialog takes the confirm label as its title and the row's msg as its body.
        // Everything below runs only from the dialog's click listener.
        Utils.showDialog(activity!!, DataCollectionHelper.getLabel(key = "apps.text.setting.ChangeLanguage.confirm.msgtitle"), msg, true, false, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // When offline nothing changes: no loading indicator and no language switch, only
                // the no-connection dialog.
                if (settingsLanguagePresenter.isNetworkAvailable())
                {
                    LoadingHelper.show()
                    // The new code is applied before the call. langCode still holds the old code,
                    // which the failure branch uses to undo this.
                    DataCollectionHelper.setLang(code)
                    settingsLanguagePresenter.callAddRegID(object: WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            if (status)
                            {
                                // Recording the code only on success keeps langCode as the
                                // rollback value for the next change.
                                langCode = code
                                SharedPreferencesHelper.resetUpdateTime()
                                CallAPI.resetInitChecking()

                                // Cached lists are emptied before callNecessaryAPI runs.
                                settingsLanguagePresenter.clearDataWhenChangeLanguage()

                                // The callback ignores status. Labels are refreshed, the loader is
                                // dismissed and the list is rebound whether or not the reload
                                // succeeded.
                                CallAPI.callNecessaryAPI(activity!!, object: WebAPIListener<Any> {
                                    override fun run(t: Any?, status: Boolean) {
                                        mainPresenter.updateMainActivityLabels()
                                        LoadingHelper.dismiss()
                                        // Rebinding moves the tick, since
                                        // DataCollectionHelper.lang now matches the chosen row.
                                        view!!.recyclerview_language.adapter.notifyDataSetChanged()
                                    }
                                })
                            }
                            else {
                                // Restore the previous language when the server rejects the change
                                DataCollectionHelper.setLang(langCode)
                                LoadingHelper.dismiss()
                                // A non-empty msg in the response is shown to the user. A null
                                // response or an empty msg falls back to the no-connection dialog.
                                if (t != null && t.get("msg").asString.isNotEmpty())
                                    Utils.showDialog(activity!!, "", t.get("msg").asString, true, false)
                                else Utils.showNoConnectionDialog(activity!!)
                            }
                        }
                    })
                } else Utils.showNoConnectionDialog(activity!!)

            }
        }, true)
    }
}
