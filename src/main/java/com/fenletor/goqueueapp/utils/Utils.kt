/*
 * Collects the app's shared screen helpers: soft-keyboard toggling, AlertDialog builders, spinner
 * setup, a month/day picker, text and number formatting, QR bitmap generation, window brightness
 * and clearing cached coupon data. Most dialog helpers share one pattern: an argument typed Any?
 * is checked case by case, so an Int is used as a string resource id, a non-blank String is used
 * as literal text, and anything else falls back to a label from DataCollectionHelper. The dialog
 * helpers return null when building or showing throws. Spinner and data helpers read and clear the
 * shared lists held by DataCollectionHelper.
 */
package com.fenletor.goqueueapp.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.adapter.CustomGenderSpinnerAdapter
import com.fenletor.goqueueapp.adapter.CustomRegionSpinnerAdapter
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.Gender
import com.fenletor.goqueueapp.model.Region
import com.fenletor.goqueueapp.widget.CustomSpinner

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Locale

/**
 * Stateless holder; every helper lives in the companion object, so callers use Utils.name without
 * creating an instance.
 */
class Utils {
    companion object {
        /**
         * Both branches use safe calls, so a null view, or a view whose context yields no
         * InputMethodManager, makes this do nothing.
         */
        fun showKeyboard(view: View?, show: Boolean) {
            val inputManager = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (show) {
                inputManager?.showSoftInput(view, 0)
            } else {
                // Hiding needs the window token of the view's window rather than the view itself;
                // a detached view has a null token.
                inputManager?.hideSoftInputFromWindow(view?.windowToken, 0)
            }
        }

        /**
         * The positive button always exists: for example, passing true or null as its text fails
         * the Int and String checks and shows the common OK label. The negative button appears
         * only for an Int, a non-blank String or the Boolean true, and it has no listener of its
         * own.
         */
        fun showDialog(activity: FragmentActivity,
                       dialogTitle: Any?,
                       dialogMessage: Any?,
                       dialogPositiveButtonText: Any? = null,
                       cancellable: Boolean = false,
                       onClickListener: DialogInterface.OnClickListener? = null,
                       dialogNegativeButtonText: Any? = null): AlertDialog? {
            try {
                val builder = AlertDialog.Builder(activity)
                        .setCancelable(cancellable)
                if (dialogPositiveButtonText is Int) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else if (dialogPositiveButtonText is String && !dialogPositiveButtonText.isBlank()) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else {
                    builder.setPositiveButton(DataCollectionHelper.getLabel("apps.text.common.ok.btn"), onClickListener)
                }

                if (dialogNegativeButtonText is Int) {
                    builder.setNegativeButton(dialogNegativeButtonText, null)
                } else if (dialogNegativeButtonText is String && !dialogNegativeButtonText.isBlank()) {
                    builder.setNegativeButton(dialogNegativeButtonText, null)
                } else if (dialogNegativeButtonText is Boolean && dialogNegativeButtonText) {
                    builder.setNegativeButton(DataCollectionHelper.getLabel("apps.text.common.cancel.btn"), null)
                }

                // A title or message of any type other than Int or String, including null, is
                // skipped, so the dialog simply has no title or no message.
                if (dialogTitle is Int)
                    builder.setTitle(dialogTitle)
                else if (dialogTitle is String)
                    builder.setTitle(dialogTitle)
                if (dialogMessage is Int)
                    builder.setMessage(dialogMessage)
                else if (dialogMessage is String)
                    builder.setMessage(dialogMessage)

                val dialog = builder.create()
                dialog.show()
                return dialog
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Unlike the overload above, this one always ends with a negative button wired to
         * cancelListener. The second setNegativeButton block replaces whatever the first set, and
         * its final else adds the common cancel label even when no negative text is given.
         */
        fun showDialog(activity: FragmentActivity,
                       dialogTitle: Any?,
                       dialogMessage: Any?,
                       dialogPositiveButtonText: Any? = null,
                       cancellable: Boolean = false,
                       onClickListener: DialogInterface.OnClickListener? = null,
                       dialogNegativeButtonText: Any? = null,
                       cancelListener: DialogInterface.OnClickListener? = null): AlertDialog? {
            try {
                val builder = AlertDialog.Builder(activity)
                        .setCancelable(cancellable)
                if (dialogPositiveButtonText is Int) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else if (dialogPositiveButtonText is String && !dialogPositiveButtonText.isBlank()) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else {
                    builder.setPositiveButton(DataCollectionHelper.getLabel("apps.text.common.ok.btn"), onClickListener)
                }

                if (dialogNegativeButtonText is Int) {
                    builder.setNegativeButton(dialogNegativeButtonText, null)
                } else if (dialogNegativeButtonText is String && !dialogNegativeButtonText.isBlank()) {
                    builder.setNegativeButton(dialogNegativeButtonText, null)
                } else if (dialogNegativeButtonText is Boolean && dialogNegativeButtonText) {
                    builder.setNegativeButton(DataCollectionHelper.getLabel("apps.text.common.cancel.btn"), null)
                }

                if (dialogNegativeButtonText is Int) {
                    builder.setNegativeButton(dialogNegativeButtonText, cancelListener)
                } else if (dialogNegativeButtonText is String && !dialogNegativeButtonText.isBlank()) {
                    builder.setNegativeButton(dialogNegativeButtonText, cancelListener)
                } else if (dialogNegativeButtonText is Boolean && dialogNegativeButtonText) {
                    builder.setNegativeButton(DataCollectionHelper.getLabel("apps.text.common.cancel.btn"), cancelListener)
                } else {
                    builder.setNegativeButton(DataCollectionHelper.getLabel("apps.text.common.cancel.btn"), cancelListener)
                }

                if (dialogTitle is Int)
                    builder.setTitle(dialogTitle)
                else if (dialogTitle is String)
                    builder.setTitle(dialogTitle)
                if (dialogMessage is Int)
                    builder.setMessage(dialogMessage)
                else if (dialogMessage is String)
                    builder.setMessage(dialogMessage)

                val dialog = builder.create()
                dialog.show()
                return dialog
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * The dialog cannot be cancelled, so the user must choose retry, which runs the caller's
         * listener, or exit, which finishes the activity.
         */
        fun showNoEntryDialog(activity: FragmentActivity, onClickListener: DialogInterface.OnClickListener) {
            try {
                val builder = AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_retry_no_entry, onClickListener)
                        .setNegativeButton(R.string.dialog_exit_no_entry, object: DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                activity.finish()
                            }
                        })
                        .setTitle(R.string.dialog_title_no_entry)
                        .setMessage(R.string.dialog_message_no_entry)
                val dialog = builder.create()
                // Buttons only exist once the dialog is shown, which is why the orange tint is
                // applied in the show listener rather than on the builder.
                dialog.setOnShowListener {
                    // Context.getColor needs API 23; older releases use the Resources overload
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getColor(R.color.colorMainOrange))
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getColor(R.color.colorMainOrange))
                    } else {
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.resources.getColor(R.color.colorMainOrange))
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(R.color.colorMainOrange))
                    }
                }
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Here true lands in the positive-text slot, and a Boolean matches neither Int nor String,
         * so the button shows the common OK label; false keeps the dialog non-cancellable.
         */
        fun showNoConnectionDialog(activity: FragmentActivity): AlertDialog? {
            return showDialog(activity,
                    DataCollectionHelper.getLabel("apps.text.common.NetworkError.msgtitle"),
                    DataCollectionHelper.getLabel("apps.text.common.NetworkError.msg"),
                    true,
                    false)
        }

        /**
         * With a key, the dialog has no title and the message is the label for that key. Without
         * one, the network-error title and message are used. Both cases get only the OK button.
         */
        fun showErrorDialog(activity: FragmentActivity, msgKey: String?) {
            showDialog(activity,
                    if (msgKey != null) null else DataCollectionHelper.getLabel("apps.text.common.NetworkError.msgtitle"),
                    if (msgKey != null) DataCollectionHelper.getLabel(msgKey) else DataCollectionHelper.getLabel("apps.text.common.NetworkError.msg")
            )
        }

        /**
         * Same network-error dialog as above, with an optional listener for the OK button.
         */
        fun showNoConnectionDialog(activity: FragmentActivity, onClickListener: DialogInterface.OnClickListener? = null): AlertDialog? {
            return showDialog(activity,
                    DataCollectionHelper.getLabel("apps.text.common.NetworkError.msgtitle"),
                    DataCollectionHelper.getLabel("apps.text.common.NetworkError.msg"),
                    true,
                    false,
                    onClickListener)
        }

        /**
         * Builds the same dialog as the first showDialog overload, except that a negative button,
         * added only when its text is given, calls cancelListener.
         */
        fun showForceUpdateDialog(activity: FragmentActivity,
                                  dialogTitle: Any?,
                                  dialogMessage: Any?,
                                  dialogPositiveButtonText: Any? = null,
                                  cancellable: Boolean = false,
                                  onClickListener: DialogInterface.OnClickListener? = null,
                                  dialogNegativeButtonText: Any? = null,
                                  cancelListener: DialogInterface.OnClickListener? = null): AlertDialog? {
            try {
                val builder = AlertDialog.Builder(activity)
                        .setCancelable(cancellable)
                if (dialogPositiveButtonText is Int) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else if (dialogPositiveButtonText is String && !dialogPositiveButtonText.isBlank()) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else {
                    builder.setPositiveButton(DataCollectionHelper.getLabel("apps.text.common.ok.btn"), onClickListener)
                }

                if (dialogNegativeButtonText is Int) {
                    builder.setNegativeButton(dialogNegativeButtonText, cancelListener)
                } else if (dialogNegativeButtonText is String && !dialogNegativeButtonText.isBlank()) {
                    builder.setNegativeButton(dialogNegativeButtonText, cancelListener)
                } else if (dialogNegativeButtonText is Boolean && dialogNegativeButtonText) {
                    builder.setNegativeButton(DataCollectionHelper.getLabel("apps.text.common.cancel.btn"), cancelListener)
                }

                if (dialogTitle is Int)
                    builder.setTitle(dialogTitle)
                else if (dialogTitle is String)
                    builder.setTitle(dialogTitle)
                if (dialogMessage is Int)
                    builder.setMessage(dialogMessage)
                else if (dialogMessage is String)
                    builder.setMessage(dialogMessage)

                val dialog = builder.create()
                dialog.show()
                return dialog
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * The title, message and item go into TextViews of a custom layout instead of the
         * builder's own title and message. The buttons follow the same rules as
         * showForceUpdateDialog.
         */
        fun showStampItemDialog(activity: FragmentActivity,
                                dialogTitle: Any?,
                                dialogMessage: Any?,
                                dialogItem: Any?,
                                dialogPositiveButtonText: Any? = null,
                                cancellable: Boolean = false,
                                onClickListener: DialogInterface.OnClickListener? = null,
                                dialogNegativeButtonText: Any? = null,
                                cancelListener: DialogInterface.OnClickListener? = null): AlertDialog? {
            try {
                val builder = AlertDialog.Builder(activity)
                        .setCancelable(cancellable)

                // Inflating with a null parent leaves the view unattached; the builder attaches it
                // when the dialog is created.
                val dialogView = activity.layoutInflater.inflate(R.layout.dialog_member_stamp_item, null)
                builder.setView(dialogView)

                if (dialogPositiveButtonText is Int) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else if (dialogPositiveButtonText is String && !dialogPositiveButtonText.isBlank()) {
                    builder.setPositiveButton(dialogPositiveButtonText, onClickListener)
                } else {
                    builder.setPositiveButton(DataCollectionHelper.getLabel("apps.text.common.ok.btn"), onClickListener)
                }

                if (dialogNegativeButtonText is Int) {
                    builder.setNegativeButton(dialogNegativeButtonText, cancelListener)
                } else if (dialogNegativeButtonText is String && !dialogNegativeButtonText.isBlank()) {
                    builder.setNegativeButton(dialogNegativeButtonText, cancelListener)
                } else if (dialogNegativeButtonText is Boolean && dialogNegativeButtonText) {
                    builder.setNegativeButton(DataCollectionHelper.getLabel("apps.text.common.cancel.btn"), cancelListener)
                }

                // An Int title or message is resolved as a string resource through setText(resId).
                if (dialogTitle is Int) {
                    val titleTextView = dialogView!!.findViewById<TextView>(R.id.textview_stamp_dialog_title)
                    titleTextView.setText(dialogTitle)
                } else if (dialogTitle is String) {
                    val titleTextView = dialogView!!.findViewById<TextView>(R.id.textview_stamp_dialog_title)
                    titleTextView.text = dialogTitle
                }

                if (dialogMessage is Int) {
                    val description = dialogView!!.findViewById<TextView>(R.id.textview_stamp_dialog_desc)
                    description.setText(dialogMessage)
                } else if (dialogMessage is String) {
                    val description = dialogView!!.findViewById<TextView>(R.id.textview_stamp_dialog_desc)
                    description.text = dialogMessage
                }

                // An Int item, by contrast, is shown as a number: 5 appears as the text "5", not
                // as a resource lookup.
                if (dialogItem is Int) {
                    val item = dialogView!!.findViewById<TextView>(R.id.textview_stamp_dialog_item)
                    item.text = dialogItem.toString()
                } else if (dialogItem is String) {
                    val item = dialogView!!.findViewById<TextView>(R.id.textview_stamp_dialog_item)
                    item.text = dialogItem
                }

                val dialog = builder.create()
                dialog.show()
                return dialog
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * A placeholder entry with id -1 sits at position 0 ahead of
         * DataCollectionHelper.genderList, so an unset field shows the please-select label. The
         * listener copies the chosen entry into outputView; the listener name suggests it fires
         * even when the same position is picked again.
         */
        fun buildGenderSpinner(activity: FragmentActivity, spinner: CustomSpinner, outputView: EditText) {
            val genderAdapter = CustomGenderSpinnerAdapter(activity, android.R.layout.simple_spinner_item)
            val emptyGender = Gender(-1, "", DataCollectionHelper.getLabel("apps.text.common.PleaseSelect"))
            genderAdapter.add(emptyGender)
            genderAdapter.addAll(DataCollectionHelper.genderList)
            spinner.setAdapter(genderAdapter)
            spinner.onItemSelectedEvenIfUnchangedListener = object: AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val gender: Gender = adapterView?.selectedItem as Gender
                    outputView.setText(gender.gender)
                }
            }
        }

        /**
         * Same setup as the gender spinner, using the region list, and it writes the selected
         * region's name into outputView.
         */
        fun buildDistrictSpinner(activity: FragmentActivity, spinner: CustomSpinner, outputView: EditText) {
            val regionAdapter = CustomRegionSpinnerAdapter(activity, android.R.layout.simple_spinner_item)
            val emptyRegion = Region(-1, "", DataCollectionHelper.getLabel("apps.text.common.PleaseSelect"))
            regionAdapter.add(emptyRegion)
            regionAdapter.addAll(DataCollectionHelper.regionList)
            spinner.setAdapter(regionAdapter)
            spinner.onItemSelectedEvenIfUnchangedListener = object: AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val region: Region = adapterView?.selectedItem as Region
                    outputView.setText(region.name)
                }
            }
        }

        /**
         * Lists only the regions that have at least one active shop, with a placeholder at
         * position 0. No selection listener is set here, so callers must attach their own.
         */
        fun buildDistrictWithShopsSpinner(activity: FragmentActivity, spinner: Spinner) {
            val regionAdapter = CustomRegionSpinnerAdapter(activity, android.R.layout.simple_spinner_item)
            val emptyRegion = Region(-1, "", DataCollectionHelper.getLabel("apps.text.shop.SelectRegion.placeholder"))
            regionAdapter.add(emptyRegion)
            val regionList = ArrayList<Region>()
            // Regions keep the order in which their first active shop appears. A shop whose region
            // id finds no Region is skipped, and contains keeps each region once by equality:
            // three shops across two regions give two entries after the placeholder.
            for (shop in DataCollectionHelper.getActiveShopList()) {
                val region = DataCollectionHelper.findRegion(shop.regionId)
                if (region != null && !regionList.contains(region)) {
                    regionList.add(region)
                }
            }
            regionAdapter.addAll(regionList)
            spinner.setAdapter(regionAdapter)
        }

        /**
         * The picker view is built by hand so that the year column can be hidden inside the
         * platform DatePicker.
         */
        fun showDateOfBirthDatePicker(activity: FragmentActivity, outputView: EditText) {
                val builderView = activity.layoutInflater.inflate(R.layout.dialog_datepicker, null)
                val datePickerFrame = builderView as ViewGroup
                // Only month and day are picked, so the year column is hidden
                val yearId = activity.resources.getIdentifier("android:id/year", null, null)
                if (yearId != 0) {
                    val yearPicker = datePickerFrame.findViewById<View>(yearId)
                    if (yearPicker != null) {
                        yearPicker.visibility = View.GONE
                    }
                }
                val datePicker = datePickerFrame.findViewById<View>(R.id.datepicker) as DatePicker
                // 1904 is a leap year, so with the year hidden February still offers day 29. The
                // month argument is zero-based, so 0 opens on January 1.
                datePicker.init(1904, 0, 1, null)
                val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                builder.setTitle(R.string.dialog_dob)
                builder.setPositiveButton(R.string.dialog_ok, object: DialogInterface.OnClickListener {

                    override fun onClick(dialogInterface: DialogInterface, which: Int) {
                        val month = datePicker.month
                        val day = datePicker.dayOfMonth
                        // datePicker.month is zero-based, and it goes unchanged to
                        // DateFormatUtils.formatDateMonth.
                        outputView.setText("" + DateFormatUtils.formatDateMonth(month, day))
                    }
                })

                builder.setNegativeButton(R.string.dialog_cancel, null)
                val dialog = builder.create()
                // The view is set on the created dialog rather than on the builder; the dialog
                // must be created before setView is called on it.
                dialog.setView(datePickerFrame)
                dialog.show()
        }

        /**
         * Returns how long the splash screen should still wait. For example, if splashLoadingTime
         * were 3000 and loading took 1200 ms, the result is 1800; any elapsed time at or above the
         * limit gives 0.
         */
        fun setSplashPageStopWatch(millis: Long): Long {
            var finalTime: Long = 0
            if (millis < BuildConfig.splashLoadingTime) {
                finalTime = BuildConfig.splashLoadingTime - millis
            }
            return finalTime
        }

        /**
         * Tags are parsed into a Spanned and its toString keeps only the visible text, so
         * "<b>Hi</b>" becomes "Hi". A null input yields an empty string.
         */
        fun convertHtmlToString(html: String?): String {
            if (html != null) {
                val stringBuilder = StringBuilder()
                // FROM_HTML_MODE_LEGACY on API 24 and later gives the same parsing as the
                // single-argument call used on older releases.
                val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(html)
                }
                var plainText = spanned.toString()
                stringBuilder.append(plainText)
                return stringBuilder.toString()
            }
            return ""
        }

        /**
         * Groups digits in threes using the default locale's separator; in an English locale
         * 1234567 becomes "1,234,567" and 999 stays "999".
         */
        fun convertDecimalFormat(value : Int): String{
            val decimalFormat = DecimalFormat("#,###,###")
            return decimalFormat.format(value)
        }

        /**
         * Keeps the first ten characters (indices 0 through 9), such as the date part of a longer
         * date-time string. Input shorter than ten characters throws inside substring, and the
         * catch returns it unchanged, so a seven-character string comes back whole.
         */
        fun formatDate(date: String): String {
            try {
                return date.substring(0..9)
            } catch (ex: StringIndexOutOfBoundsException) {
            }
            return date
        }

        /**
         * A new SimpleDateFormat is created on every call, so no formatter is shared between
         * threads. Pattern letters are applied in the device's default locale.
         */
        fun formatDateToString(date: Date, format: String): String {
            val formatter = SimpleDateFormat(format, Locale.getDefault())
            return formatter.format(date)
        }

        /**
         * Encodes contents as a UTF-8 QR code with zero margin, so the symbol fills the requested
         * size with no quiet border. Input that ZXing rejects with IllegalArgumentException yields
         * null instead of a bitmap.
         */
        fun generateQRCode(contents: String, width: Int, height: Int): Bitmap? {
            val charset = "utf-8"
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = charset
            hints[EncodeHintType.MARGIN] = 0
            val bitMatrix: BitMatrix = try {
                MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints)
            } catch (e: IllegalArgumentException) {
                return null
            }

            // The matrix size is read back from the result instead of reusing width and height,
            // and every later step is sized from it.
            val w = bitMatrix.width
            val h = bitMatrix.height
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                // Pixels are stored row by row: with w = 200, module (3, 2) lands at index 2 * 200
                // + 3 = 403. Set modules are black and the rest white.
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }

            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // Stride w matches the row layout built above, so the array fills the bitmap in one
            // call.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        }

        /**
         * Reads the system-wide brightness setting, not this window's override.
         * Settings.System.getInt without a default throws SettingNotFoundException when the
         * setting is missing.
         */
        fun getCurrentBrightness(activity: FragmentActivity): Int {
            return Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        }

        fun resetBrightness(activity: FragmentActivity) {
            val layout = activity.window.attributes
            // The window goes back to the system brightness.
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            activity.window.attributes = layout
        }

        /**
         * Treats newBrightness as a percentage of the window's 0 to 1 brightness range.
         */
        fun setBrightness(activity: Activity, newBrightness: Int) {
            var newBrightness = newBrightness
            // Values below 1 are raised to 1, so the window never gets a level of zero: 0 becomes
            // 0.01.
            if (newBrightness < 1) {
                newBrightness = 1
            }
            try {
                val layout = activity.window.attributes
                // For example, 50 becomes 0.5f. The attributes must be assigned back to the window
                // to take effect.
                layout.screenBrightness = newBrightness / 100f
                activity.window.attributes = layout
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Removes the stored update times for account coupons, reassigned coupons and redeem-point
         * history, and empties the matching in-memory lists in DataCollectionHelper, so the stored
         * times and the lists are cleared together.
         */
        fun clearData() {
            val editor = SharedPreferencesHelper.prefEditor
            editor.remove(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON)
            editor.remove(SharedPreferencesHelper.PREF_UPDATE_TIME_REASSIGNED_COUPON)
            editor.remove(SharedPreferencesHelper.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY)
            DataCollectionHelper.couponList.clear()
            DataCollectionHelper.reassignedCouponList.clear()
            DataCollectionHelper.redeemPointsHistoryList.clear()
            // apply commits all three removals at once and writes to disk asynchronously; the
            // lists are already cleared at this point.
            editor.apply()
        }
    }
}
