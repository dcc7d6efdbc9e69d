/*
 * Shows a dialog of checkboxes, one per special request, for editing which indexIds are selected.
 * loadSpecialRequest copies the request list and DataCollectionHelper's stored selection into
 * working lists, and the adapter reads and edits these on each click. OK writes the working
 * selection back to DataCollectionHelper, while Cancel leaves the stored selection untouched. When
 * the view is destroyed, the stored selection goes to the target fragment through dataUpdate.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.SpecialRequest

class SpecialRequestFragment : DialogFragment() {

    /**
     * Set from targetFragment in onCreate; it is null when no target was set.
     */
    private var specialRequestCallBack: SpecialRequestReturnListener? = null
    /**
     * The requests to show; newInstance sets it, and after recreation onCreate reads it back from
     * the arguments bundle.
     */
    var specialRequestList: ArrayList<SpecialRequest>? = null
    var stampSpecialRequestList: MutableList<SpecialRequest>? = null
    /**
     * Working selection of indexIds, copied from DataCollectionHelper so that edits stay local
     * until OK commits them; Cancel simply drops them.
     */
    var stampSelectedIndexList: MutableList<Int>? = null

    lateinit var specialRequestAdapter : SpecialRequestAdapter
    /**
     * A single decorator instance, kept so that loadSpecialRequest can remove it before adding it
     * again.
     */
    val itemDecorator = ItemDecorator()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system recreates gets its list back from the arguments.
        if (specialRequestList == null) specialRequestList = arguments!!.getSerializable("specialRequestList") as ArrayList<SpecialRequest>
        // The nullable cast turns a null target into a null callback, but a target that is not a
        // listener throws, and that exception is rethrown with a clearer message.
        try {
            specialRequestCallBack = targetFragment as SpecialRequestReturnListener?
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling Fragment must implement SpecialRequestReturnListener")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity)
        @SuppressLint("InflateParams")
        val view = inflater.inflate(
                R.layout.dialog_fragment_special_request, null)


        // Must run before the dialog is built, so that specialRequestAdapter and the working lists
        // exist when OK is pressed.
        loadSpecialRequest(view)

        val textTitle: TextView = view.findViewById(R.id.textview_dialog_special_request_title)
        textTitle.text = DataCollectionHelper.getLabel("apps.text.booking.SpecialRequest.placeholder")


        return AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(
                        DataCollectionHelper.getLabel("apps.text.common.ok.btn"),
                        { dialog, which ->
                            val state = specialRequestAdapter.state
                            // Prints the checked state of each position to standard output; the
                            // selection itself is not touched.
                            for (i in 0 until stampSpecialRequestList!!.size) {
                                println("OK:: state.get($i)==${state.get(i)}")
                            }
                            DataCollectionHelper.setSelectedSpecialRequestIndexList(stampSelectedIndexList!!)

                        }
                )
                .setNegativeButton(
                        DataCollectionHelper.getLabel("apps.text.common.cancel.btn"),
                        { dialog, which ->
                        }
                )



                .create()



    }


    fun loadSpecialRequest(view: View) {
        stampSpecialRequestList = specialRequestList!!.toMutableList()
        // toMutableList returns a new list, so clicks edit this copy and not the stored selection.
        stampSelectedIndexList=DataCollectionHelper.selectedSpecialRequestIndexList.toMutableList()

        view.findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request).apply {
            setLayoutManager(LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false))
            specialRequestAdapter = SpecialRequestAdapter(stampSpecialRequestList!!)
            setAdapter(specialRequestAdapter)
        }
        // Removing the decorator first means a repeated call leaves one copy rather than stacking
        // the offsets.
        view.findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request).removeItemDecoration(itemDecorator)
        view.findViewById<RecyclerView>(R.id.recyclerview_dialog_special_request).addItemDecoration(itemDecorator)
    }




    override fun onDestroyView() {
        super.onDestroyView()
        // Sends the stored selection, not the working copy, so after Cancel the listener gets the
        // selection as it was before the dialog opened.
        specialRequestCallBack!!.dataUpdate(DataCollectionHelper.selectedSpecialRequestIndexList)
    }

















    /**
     * Binds one checkbox per request and keeps each row in step with stampSelectedIndexList.
     */
    inner class SpecialRequestAdapter(private val specialRequestList: List<SpecialRequest>) :
            RecyclerView.Adapter<SpecialRequestAdapter.SpecialRequestViewHolder>() {
        /**
         * Maps adapter positions to true for checked rows and is filled during binding and clicks;
         * the OK handler reads it only for logging.
         */
        var state = SparseBooleanArray(specialRequestList.size)

        inner class SpecialRequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val specialRequestCheckBox = itemView.findViewById<AppCompatCheckBox>(R.id.checkbox_dialog_special_request)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecialRequestViewHolder {
            val view = LayoutInflater.from(this@SpecialRequestFragment.context)
                    .inflate(R.layout.item_dialog_special_request, parent, false)
            return SpecialRequestViewHolder(view)
        }

        override fun getItemCount(): Int {
            return specialRequestList.size
        }

        override fun onBindViewHolder(holder: SpecialRequestViewHolder, position: Int) {
            val specialRequestItem = specialRequestList[position]

            holder.specialRequestCheckBox.apply {
                text = specialRequestItem.specialRequestLabel

                // Checks the box only when this item's indexId is in the working selection, since a
                // recycled row may come checked from another item.
                isChecked=false
                // For example, with a selection of [3, 7], the item whose indexId is 7 is checked
                // and its position is recorded in state, while indexId 5 stays unchecked.
                for(i in stampSelectedIndexList!!){
                    if(i==specialRequestItem.indexId){
                        isChecked=true

                        state.put(position, true)
                    }
                }

            }

            // The checkbox has already toggled when onClick runs, so isChecked is the new state:
            // the captured item's indexId is added when the box is checked and removed when it is
            // cleared.
            holder.specialRequestCheckBox.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if (holder.specialRequestCheckBox.isChecked){
                        state.put(position,true)
                        stampSelectedIndexList!!.add(specialRequestItem.indexId)
                    }else{
                        state.delete(position)
                        stampSelectedIndexList!!.remove(specialRequestItem.indexId)
                    }



                }

            })



        }


    }

    /**
     * Converts dp gaps to pixels for the screen density and truncates them with toInt; at density
     * 2.0, 8dp gives 16px.
     */
    inner class ItemDecorator : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)

            when ((parent!!.layoutManager as LinearLayoutManager).orientation) {
                LinearLayoutManager.VERTICAL -> {

                    outRect?.top = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, when (parent.getChildAdapterPosition(view)) {
                        0 -> 4.0f
                        else -> 8.0f
                    }, resources.displayMetrics).toInt()
                    outRect?.bottom = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, when (parent.getChildAdapterPosition(view)) {
                        // The 16dp bottom gap falls on the adapter's last item.
                        parent.adapter.itemCount - 1 -> 16.0f
                        else -> 8.0f
                    }, resources.displayMetrics).toInt()
                }
                else -> {


                    // In a horizontal layout the first item gets no left gap and each later item
                    // gets 8dp, with a fixed 2dp top and 8dp bottom.
                    outRect?.left = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, when (parent.getChildAdapterPosition(view)) {
                        0 -> 0.0f
                        else -> 8.0f
                    }, resources.displayMetrics).toInt()

                    outRect?.top = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.displayMetrics).toInt()
                    outRect?.bottom = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 8.0f, resources.displayMetrics).toInt()


                }
            }
        }
    }
    /**
     * newInstance sets the field on the new instance and also stores the list in the arguments,
     * which survive recreation, so onCreate can restore it.
     */
    companion object {

        @JvmStatic
        fun newInstance(specialRequestList: ArrayList<SpecialRequest>) =
                SpecialRequestFragment().apply {
                    this.specialRequestList=specialRequestList
                    arguments = Bundle().apply { putSerializable("specialRequestList", specialRequestList) }
                }

    }



}
