/*
 * Checks the two screens opened from the list's menu. The terms of use are loaded and numbered.
 * The contact form refuses an empty field and starts nothing, and once both fields are filled it
 * starts a chooser around an email intent.
 */
package com.dorralio.calltaxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TermsAndContactTest extends TestSupport {

    /**
     * Robolectric only records the intent the menu click starts, so each test builds the target
     * activity from that intent itself.
     */
    private static Intent openFromMenu(TaxiListActivity list, int item) {
        shadowOf(list).clickMenuItem(item);
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void termsOfUseListTheActiveTermsNumberedFromOne() {
        Intent intent = openFromMenu(startList(), R.id.mi_terms_of_use);
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, intent).setup().get();
        RecyclerView list = terms.findViewById(R.id.rv_terms_list);

        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Terms are numbered by their place in the list, starting at 1 and followed by a dot.
        assertEquals(Arrays.asList("1.", "2.", "3."), texts(list, R.id.tv_term_id));
        assertEquals("Calls are made from your phone at your operator's rates.", texts(list, R.id.tv_term_body).get(1));
    }

    @Test
    public void contactFormWantsBothFieldsThenStartsAnEmailChooser() {
        Intent intent = openFromMenu(startList(), R.id.mi_contact);
        ContactFormActivity form = Robolectric.buildActivity(ContactFormActivity.class, intent).setup().get();

        ((EditText) form.findViewById(R.id.et_subject_field)).setText("Hello");
        form.findViewById(R.id.btn_send).performClick();
        // With the body still empty, the error text appears somewhere in the window's view tree,
        // such as in a snackbar.
        waitFor(() -> shows(form.getWindow().getDecorView(), form.getString(R.string.empty_fields_err)));
        // The empty-field check stops the send before any intent is started.
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.et_body_field)).setText("A question");
        form.findViewById(R.id.btn_send).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the email intent in EXTRA_INTENT; the subject gets a fixed prefix
        // before the text that was typed.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{form.getString(R.string.contact_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Volajtaxi: Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
