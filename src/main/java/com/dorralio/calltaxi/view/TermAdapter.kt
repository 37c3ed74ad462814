/*
 * Lists terms as numbered rows, numbering them by their position starting at 1 rather than by
 * anything stored in the Term. setTerms replaces the whole list and redraws every row, and until
 * it is called the adapter reports no items. Each row shows only the number and the term's text.
 */
package com.dorralio.calltaxi.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorralio.calltaxi.R
import com.dorralio.calltaxi.model.City
import com.dorralio.calltaxi.model.Term

class TermAdapter(context: Context) : RecyclerView.Adapter<TermAdapter.TermViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var termList: List<Term>? = null

    fun setTerms(terms: List<Term>) {
        this.termList = terms
        // Redraws all rows, because replacing the list can change both the count and the
        // numbering.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TermViewHolder {
        Log.d(TAG, "constructing viewholder")
        return TermViewHolder(inflater.inflate(R.layout.term_item, parent, false))
    }

    override fun onBindViewHolder(holder: TermViewHolder, position: Int) {
        // With a null list, getItemCount returns zero, so no row is bound, and this check leaves
        // the holder unchanged.
        if (termList != null) {
            val term = termList!!.get(position)

            // The label is the one-based position plus a dot, so position 0 shows 1. and position
            // 4 shows 5.
            holder.termId!!.text = (position + 1).toString() + "."
            holder.termBody!!.text = term.text
        }
    }

    override fun getItemCount(): Int {
        return if (termList != null) termList!!.size else 0
    }

    inner class TermViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var termId: TextView?
        internal var termBody: TextView?

        init {
            termId = itemView.findViewById(R.id.tv_term_id)
            termBody = itemView.findViewById(R.id.tv_term_body)
        }
    }

    interface CitiesListSelector {
        fun onCitySelected(city: City)
    }

    companion object {
        private var TAG = "TermAdapter"
    }
}
