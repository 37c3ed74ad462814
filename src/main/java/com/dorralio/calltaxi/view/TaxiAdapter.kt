/*
 * Shows two taxi lists, verified and not verified, as one RecyclerView list of identical rows,
 * with the verified entries first. Callers pass each list through its own setter, and nothing
 * appears until both have arrived, because the item count stays zero while either list is null.
 * Binding maps a flat position onto one of the two lists and fills in the name, the description or
 * phone, the icons, the rating and the last call time. It also wires row and like taps to the
 * ClickHandler, and a tap on the rating reuses a single Toast to show the review and call counts.
 */
package com.dorralio.calltaxi.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dorralio.calltaxi.R
import com.dorralio.calltaxi.database.TaxiServiceDao.TaxiEntry
import com.dorralio.calltaxi.utility.TimeUtils

import java.text.DecimalFormat

class TaxiAdapter(private val ctx: Context, private val handler: ClickHandler) : RecyclerView.Adapter<TaxiAdapter.TaxiViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(ctx)
    /**
     * Both lists stay null until their setters run, and getItemCount and onBindViewHolder treat
     * either one being null as an empty adapter.
     */
    private var verifiedTaxis: List<TaxiEntry>? = null
    private var notVerifiedTaxis: List<TaxiEntry>? = null

    /**
     * Created on first use and then reused, so repeated rating taps update the text of one Toast
     * object instead of creating new ones.
     */
    private var toast: Toast? = null

    fun setVerifiedTaxis(taxis: List<TaxiEntry>) {
        Log.d(TAG, "updating " + taxis.size + " verified taxis")
        this.verifiedTaxis = taxis
        // Rebinds every row, because the positions of all not verified entries shift with the size
        // of the verified list.
        notifyDataSetChanged()
    }

    fun setNotVerifiedTaxis(taxis: List<TaxiEntry>) {
        Log.d(TAG, "updating " + taxis.size + " not verified taxis")
        this.notVerifiedTaxis = taxis
        notifyDataSetChanged()
    }

    internal fun showToast(text: String) {
        if (toast == null) {
            toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG)
        }

        toast!!.setText(text)
        toast!!.duration = Toast.LENGTH_LONG
        toast!!.show()
    }

    inner class TaxiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTaxiName: TextView?
        var tvTaxiPhoneNumber: TextView?
        var tvCallTime: TextView?
        var like: ImageView?
        var likeWrapper: View?
        var ratingView: TextView?
        var nonstopIcon: ImageView?
        var checkedIcon: ImageView?

        init {
            tvTaxiName = view.findViewById(R.id.tv_taxi_name)
            tvTaxiPhoneNumber = view.findViewById(R.id.tv_taxi_phone_no)
            tvCallTime = view.findViewById(R.id.tv_call_time)
            like = view.findViewById(R.id.iv_like)
            likeWrapper = view.findViewById<LinearLayout>(R.id.like_wrapper)
            ratingView = view.findViewById(R.id.tv_rating_view)
            nonstopIcon = view.findViewById(R.id.iv_nonstop_icon)
            checkedIcon = view.findViewById(R.id.checked)
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvHeader: TextView?

        init {
            tvHeader = view.findViewById(R.id.tv_header)
        }
    }

    /**
     * Every position uses the same taxi_service_item layout, and viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaxiViewHolder {
        return TaxiViewHolder(inflater.inflate(R.layout.taxi_service_item, parent, false))
    }

    override fun onBindViewHolder(holder: TaxiViewHolder, position: Int) {
        if (verifiedTaxis == null || notVerifiedTaxis == null) return

        val current = getTaxiOnPosition(position)
        holder.tvTaxiName!!.text = current.name
        // A non-blank description takes the place of the phone number. Otherwise the number is
        // shown with a leading plus, so a phoneNo of 4912345 becomes +4912345.
        if (!current.description.isNullOrBlank()) {
            holder.tvTaxiPhoneNumber!!.text = current.description
        } else {
            holder.tvTaxiPhoneNumber!!.text = String.format("+%s", current.phoneNo)
        }

        if (current.isNonstop) {
            holder.nonstopIcon!!.visibility = View.VISIBLE
        } else {
            holder.nonstopIcon!!.visibility = View.GONE
        }

        // The rating is points divided by reviews, and anything at or above 5 is shown as the
        // plain string 5. For example, 9 points over 2 reviews gives 4.5, which is formatted with
        // the default locale's decimal separator. Zero reviews skip the division and show a fixed
        // 0,0.
        if (current.reviews > 0) {
            val points = current.points.toDouble() / current.reviews.toDouble()
            if (points >= 5) {
                holder.ratingView!!.text = "5"
            } else {
                holder.ratingView!!.text = formatter.format(points)
            }
        } else {
            holder.ratingView!!.text = "0,0"
        }

        // A timestamp of zero or less means no call is recorded, and the text is cleared so a
        // recycled row does not keep the previous taxi's time.
        if (current.lastCallTimestamp > 0) {
            Log.d(TAG, "showing last call time: " + current.lastCallTimestamp)
            holder.tvCallTime!!.text = TimeUtils.formatDate(ctx, current.lastCallTimestamp)
        } else {
            holder.tvCallTime!!.setText("")
        }

        if (current.isFavorite) {
            holder.like!!.setBackgroundResource(R.drawable.like)
        } else {
            holder.like!!.setBackgroundResource(R.drawable.dislike)
        }

        if (current.isVerified) {
            holder.checkedIcon!!.visibility = View.VISIBLE
        } else {
            holder.checkedIcon!!.visibility = View.GONE
        }

        if (holder.ratingView != null) {
            // Listeners are set again on every bind, so each one captures the entry now at this
            // position and replaces the listener left from the row's earlier use.
            holder.ratingView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //we show number of rates and total calls made.
                    showToast(ctx.getResources().getString(R.string.rated, current.reviews, current.callsMade + current.callsTotal))
                }
            })
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                handler.click(holder.itemView, current)
            }
        })

        if (holder.likeWrapper != null) {
            // Passes likeWrapper rather than itemView to the same handler, so the handler can tell
            // a like tap from a row tap by the view it receives.
            holder.likeWrapper!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    handler.click(holder.likeWrapper, current)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return if (verifiedTaxis != null && notVerifiedTaxis != null) {
            verifiedTaxis!!.size + notVerifiedTaxis!!.size
        } else {
            0
        }
    }

    // Verified taxis come first, followed by the not verified ones.
    private fun getTaxiOnPosition(listPosition: Int): TaxiEntry {
        Log.d(TAG, "getting taxi on position: " + listPosition)
        // For example, with 3 verified and 2 not verified entries, position 4 maps to index 1 of
        // the not verified list. Both lists must already be set, because the !! throws otherwise.
        return if (listPosition < verifiedTaxis!!.size) {
            verifiedTaxis!!.get(listPosition)
        } else {
            notVerifiedTaxis!!.get(listPosition - verifiedTaxis!!.size)
        }
    }

    interface ClickHandler {
        /**
         * Receives the tapped view, which is either the whole row or the like wrapper, together
         * with the entry that was bound when the listener was set.
         */
        fun click(view: View?, taxi: TaxiEntry)
    }

    companion object {

        private var TAG = "TaxiAdapter"

        /**
         * Keeps one decimal place and at least one integer digit, so 3.456 becomes 3.5 and 0.25
         * becomes 0.2 under DecimalFormat's default half-even rounding.
         */
        private val formatter = DecimalFormat("#0.0")
    }

}
