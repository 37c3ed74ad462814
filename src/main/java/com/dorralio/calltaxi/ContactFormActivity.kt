/*
 * Shows a contact form and passes its subject and body to an email app that the user picks from a
 * chooser. The keyboard's send action on the body field and the send button both call sendEmail,
 * which first checks that neither field is empty. Both failures, empty fields and no app able to
 * take the intent, are reported by a snackbar that stays until its OK button is pressed. The up
 * arrow behaves like back.
 */
package com.dorralio.calltaxi

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo.IME_ACTION_SEND
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class ContactFormActivity: AppCompatActivity (){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_form)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setTitle(R.string.contact)

        findViewById<EditText>(R.id.et_body_field).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // Returning true marks the send action as consumed; any other IME action returns
                // false and gets the default handling.
                IME_ACTION_SEND -> {
                    sendEmail()
                    true
                }
                else -> false
            }
        }
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            sendEmail()
        }
    }

    fun sendEmail(){
        // Each field needs at least one character; whitespace counts, so a subject of a single
        // space passes the check.
        if(findViewById<EditText>(R.id.et_subject_field).text.isNotEmpty()
            && findViewById<EditText>(R.id.et_body_field).text.isNotEmpty()){
            val emailIntent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type steers the chooser toward apps that handle email.
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.contact_email)))
            // The subject gets a fixed prefix, so a subject of "Fare" is sent as "Volajtaxi:
            // Fare".
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Volajtaxi: ${findViewById<EditText>(R.id.et_subject_field).text}")
            emailIntent.putExtra(Intent.EXTRA_TEXT, findViewById<EditText>(R.id.et_body_field).text)
            try {
                startActivity(Intent.createChooser(emailIntent, resources.getString(R.string.choose_client)))
            } catch (ex: ActivityNotFoundException){
                showSnackbar(resources.getString(R.string.email_client_not_available))
            }
        } else {
            showSnackbar(resources.getString(R.string.empty_fields_err))
        }
    }

    fun showSnackbar(message :String) {
        val snackbar = Snackbar.make(findViewById<ConstraintLayout>(R.id.contact_form_root_view),
            message,
            BaseTransientBottomBar.LENGTH_INDEFINITE)
        snackbar.setAction("OK", object : View.OnClickListener {
            override fun onClick(view: View) {
                snackbar.dismiss()
            }
        })
        snackbar.show()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
