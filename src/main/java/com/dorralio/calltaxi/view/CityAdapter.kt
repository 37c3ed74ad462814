/*
 * Shows a list of City names in a RecyclerView and narrows it as the user types. setCities stores
 * the full list and resets the shown list to it. The Filter builds a new shown list from the full
 * list, and publishResults swaps it in and redraws. Binding, item count and clicks all read the
 * shown list, so a click passes the city at that position in the filtered view to the
 * CitiesListSelector.
 */
package com.dorralio.calltaxi.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorralio.calltaxi.R
import com.dorralio.calltaxi.model.City
import java.text.Normalizer

class CityAdapter(context: Context, internal val selector: CitiesListSelector) :
    RecyclerView.Adapter<CityAdapter.CityViewHolder>(), Filterable {

    /**
     * Full, unfiltered source list. Each filter pass starts from it, so repeated filtering never
     * narrows an already filtered result.
     */
    private var cityList: List<City>? = null
    /**
     * Currently displayed subset. It stays null until setCities runs, and while null the adapter
     * shows zero rows.
     */
    internal var cityListFiltered: List<City>? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * This also drops any active filter, since the shown list becomes the full list again.
     */
    fun setCities(cities: List<City>) {
        cityList = cities
        cityListFiltered = cities
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        Log.d(TAG, "constructing viewholder")
        val itemView = inflater.inflate(R.layout.city_item, parent, false)
        return CityViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        if (cityListFiltered != null) {
            val cityItem = cityListFiltered!![position]
            holder.cityName!!.text = cityItem.name
        }
    }

    override fun getItemCount(): Int {
        return if (cityListFiltered != null)
            cityListFiltered!!.size
        else
            0
    }

    override fun getFilter(): Filter {
        return object : Filter () {
            /**
             * Keeps cities whose lowercased, accent-stripped name starts with the constraint
             * normalized the same way: "Sé" becomes "se", which matches "Sevilla" but not "Osé".
             * setCities must run first, because cityList is read with !!.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                Log.d(TAG, "filtering with constraint: $constraint'")
                if (constraint.isNotEmpty()) {
                    // lowercase and strip diacritics so accented names match plain input
                    val filterPattern = Normalizer
                        .normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD)
                        .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
                    val temp = ArrayList<City>()
                    Log.d(TAG, "filtering...")
                    for (i in cityList!!.indices) {
                        val cityName = Normalizer
                            .normalize(cityList!![i].name.toLowerCase(), Normalizer.Form.NFD)
                            .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
                        if (cityName.startsWith (filterPattern))
                        {
                            temp.add (cityList!![i])
                            Log.d(TAG, "selected: " + cityList!![i].name)
                        }
                    }
                    results.count = temp.size
                    results.values = temp
                }
                else {
                    Log.d(TAG, "empty constraint")
                    results.count = cityList!!.size
                    results.values = cityList
                }
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Runs on the UI thread after performFiltering. Replacing the shown list before
                // notifyDataSetChanged keeps getItemCount and binding consistent.
                cityListFiltered = results.values as ArrayList<City>
                Log.d(TAG, "updating filter result with size: ${cityListFiltered!!.size}")
                notifyDataSetChanged()
            }
        }
    }

    inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var cityName: TextView? = null

        init {
            cityName = itemView.findViewById<TextView>(R.id.tv_city)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition indexes the filtered list, which matches what
                    // onBindViewHolder displayed.
                    selector.onCitySelected(cityListFiltered!![adapterPosition])
                }
            })
        }
    }

    interface CitiesListSelector {
        fun onCitySelected(city: City)
    }

    companion object {
        private val TAG = "CityAdapter"
    }
}
