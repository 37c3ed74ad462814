/*
 * Shows a taxi's name and city from the intent extras and lets the user pick a score of 1 to 5 by
 * tapping five image views. The chosen score lives in `rating`, which only colorRatingBarElements
 * sets, and it survives recreation by being saved in onSaveInstanceState and read back in init. On
 * confirm, a positive score goes to the view model with its change from the extras score, and then
 * the activity finishes.
 */
package com.dorralio.calltaxi

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.dorralio.calltaxi.viewmodel.CalltaxiViewModel

import kotlinx.android.synthetic.main.activity_review.*

class ReviewActivity : AppCompatActivity(), View.OnClickListener {

    private var viewModel: CalltaxiViewModel? = null
    private var bundle: Bundle? = null

    companion object{
        private const val TAG = "ReviewActivity"
        const val TAXI_ID_KEY = "taxi_id"
        const val TAXI_NAME_KEY = "taxi_name"
        const val TAXI_CITY_KEY = "taxi_city"
        const val TAXI_SCORE_KEY = "taxi_score"
        const val TAXI_IN_APP_REVIEWED = "taxi_reviewed_in_app"
    }

    private var ratingBarElements : MutableList<ImageView>? = null
    private var rating = 0
    private var reviewed = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)
        bundle = intent.extras
        init(savedInstanceState)

    }

    private fun init(savedData: Bundle?){

        tv_taxi_name_review.text = bundle!!.getString(TAXI_NAME_KEY)
        tv_city_name_review.text = bundle!!.getString(TAXI_CITY_KEY)
        // This flag picks which explanatory text is shown and is passed on unchanged when the
        // review is submitted.
        reviewed = bundle!!.getBoolean(TAXI_IN_APP_REVIEWED)

        // The order r1 to r5 matters, because colorRatingBarElements fills views by list position.
        ratingBarElements = ArrayList()
        ratingBarElements!!.add(r1)
        ratingBarElements!!.add(r2)
        ratingBarElements!!.add(r3)
        ratingBarElements!!.add(r4)
        ratingBarElements!!.add(r5)

        if(savedData != null){
            // A saved score takes precedence and the extras score is the fallback, so a rotation
            // keeps the user's unconfirmed choice.
            colorRatingBarElements(savedData.getInt(TAXI_SCORE_KEY, bundle!!.getInt(TAXI_SCORE_KEY)))
        }else{
            colorRatingBarElements(bundle!!.getInt(TAXI_SCORE_KEY))
        }

        for(ratingItem in ratingBarElements!!) ratingItem.setOnClickListener(this)

        if(reviewed){
            tv_review_blabla.text = resources.getString(R.string.review_blabla2)
        }else{
            tv_review_blabla.text = resources.getString(R.string.review_blabla)
        }

        tv_ok_review.setOnClickListener(this)

        viewModel = ViewModelProviders.of(this).get(CalltaxiViewModel::class.java)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putInt(TAXI_SCORE_KEY, rating) //We save the score while rotating the screen
        super.onSaveInstanceState(savedInstanceState)
    }

    private fun colorRatingBarElements(points: Int){
        Log.d(TAG, "Given rating: $points")
        rating = points
        val size = ratingBarElements!!.size
        // Position i is filled when i <= points, so points 3 fills r1 to r3, 0 or less fills none,
        // and anything above 5 fills all five.
        for(i in 1..size){
            val item = ratingBarElements!![i-1]
            if(i <= points){
                item.setImageResource(R.drawable.circle_rating_full)
            }else{
                item.setImageResource(R.drawable.circle_rating_empty)
            }
        }
    }

    override fun onClick(v: View){
        when(v.id){
            R.id.r1 -> colorRatingBarElements(1)
            R.id.r2 -> colorRatingBarElements(2)
            R.id.r3 -> colorRatingBarElements(3)
            R.id.r4 -> colorRatingBarElements(4)
            R.id.r5 -> colorRatingBarElements(5)
            R.id.tv_ok_review -> {
                // A rating of 0 counts as no choice, so nothing is sent but the screen still
                // closes.
                if(rating > 0){
                        // The third argument is the change from the extras score, so extras score
                        // 2 and new rating 5 pass 3.
                        viewModel!!.updateTaxiData(bundle!!.getLong(TAXI_ID_KEY), rating, rating-bundle!!.getInt(TAXI_SCORE_KEY),
                                bundle!!.getBoolean(TAXI_IN_APP_REVIEWED))
                }
                finish()
            }
        }
    }
}
