/*
 * Lists the terms of use in a RecyclerView under an action bar whose up button acts as back. After
 * the layout is set, the list view is looked up and the action bar configured, then init attaches
 * a TermAdapter and observes the terms held by the view model, replacing the adapter contents on
 * each emission.
 */
package com.dorralio.calltaxi

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorralio.calltaxi.model.Term
import com.dorralio.calltaxi.view.TermAdapter
import com.dorralio.calltaxi.viewmodel.CalltaxiViewModel

class TermsOfUseActivity : AppCompatActivity() {
    private var viewModel: CalltaxiViewModel? = null
    private var adapter: TermAdapter? = null
    internal var recyclerView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_use)
        recyclerView = findViewById(R.id.rv_terms_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle(R.string.terms_of_use)
        init()
    }

    private fun init() {
        viewModel = ViewModelProviders.of(this).get(CalltaxiViewModel::class.java)
        adapter = TermAdapter(this)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = adapter

        // Observing with this activity as owner ties the updates to its lifecycle.
        viewModel!!.terms.observe(this, Observer { terms: List<Term>? -> adapter!!.setTerms(terms!!) })
    }

    /**
     * Up navigation behaves like the back button and closes this screen; true marks the event
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
