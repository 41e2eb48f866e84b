/*
 * Drives the PIN screens and the selected-contacts screen by clicking their keys and menu items by
 * visible text. One test sets a PIN on ChangePasswordActivity with one mismatched confirmation,
 * then unlocks PasswordPageActivity only with the right PIN. Another saves a recovery question and
 * answer and unlocks with them. The last picks contacts held in TestHost's provider and checks the
 * list order, the summary preference and deletion.
 */
package com.priveria.allcallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.TestHost;
import com.priveria.allcallrecorder.fragments.SettingsFragment;
import com.priveria.allcallrecorder.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinAndContactsTest {

    // Clicks, for each text, the first shown key or menu action with it.
    private static void press(Activity activity, String... texts) {
        // find returns null when no view shows the text; performClick then throws, failing the
        // test at that key.
        for (String text : texts) find(activity.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Searches depth-first in child order and returns the first match; EditTexts are skipped, so a
     * typed value equal to a key label such as "1" is never clicked in place of the key.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().equals(text)) return view;
        View found = null;
        // Stops at the first child subtree that yields a match; a view that is not a ViewGroup has
        // no children to search.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static PasswordPageActivity lockScreen() {
        // Opened with from_splash as at launch; on success this page starts MainActivity, as the
        // tests check.
        return Robolectric.buildActivity(PasswordPageActivity.class, new Intent().putExtra("from_splash", true)).setup().get();
    }

    private static String next(Activity activity) {
        // Each call pops the latest started intent, so a second call returns the one started
        // before it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void setPinWithOneMismatchThenUnlockOnlyWithIt() {
        ChangePasswordActivity set = Robolectric.setupActivity(ChangePasswordActivity.class);
        // Four digits and menu_next give the first entry; the confirmation differs in its last
        // digit (1235), so it must be refused with the mismatch error on the field.
        press(set, "1", "2", "3", "4");
        shadowOf(set).clickMenuItem(R.id.menu_next);
        press(set, "1", "2", "3", "5");
        shadowOf(set).clickMenuItem(R.id.menu_next);
        assertEquals(set.getString(R.string.password_not_matched), ((EditText) set.findViewById(R.id.etv_pin)).getError().toString());
        // Back removes the wrong "5" and "4" makes the confirmation 1234, which is saved and leads
        // to the recovery setup screen.
        press(set, set.getString(R.string.keypad_back), "4");
        shadowOf(set).clickMenuItem(R.id.menu_next);
        assertEquals("1234", Prefs.getStringPref(set, "PREF_SAVE_PASSWORD", ""));
        assertEquals(SetPassRecoveryActivity.class.getName(), next(set));

        PasswordPageActivity page = lockScreen();
        // Six nines against the saved four-digit PIN set the error with no submit key pressed, so
        // the page judges the entry as digits arrive.
        press(page, "9", "9", "9", "9", "9", "9");
        assertEquals(page.getString(R.string.wrong_pin), page.etPin.getError().toString());
        // Clear empties the field; 1234 then unlocks, finishing the page and starting
        // MainActivity.
        press(page, page.getString(R.string.keypad_clear), "1", "2", "3", "4");
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), next(page));
    }

    @Test
    public void recoveryAnswerUnlocksAndLeadsToANewPin() {
        SetPassRecoveryActivity recovery = Robolectric.setupActivity(SetPassRecoveryActivity.class);
        // A saved PIN is set up front, as the set-PIN flow in the other test leaves one; menu_next
        // then stores the question and answer typed below.
        Prefs.setStringPref(recovery, "PREF_SAVE_PASSWORD", "1234");
        ((EditText) recovery.findViewById(R.id.etv_pin)).setText("First pet?");
        ((EditText) recovery.findViewById(R.id.etv_pin_ans)).setText("Rexy");
        shadowOf(recovery).clickMenuItem(R.id.menu_next);

        PasswordPageActivity page = lockScreen();
        // The forget button shows the recovery form once the main looper runs, and its question
        // must be the one saved above.
        page.findViewById(R.id.ibtn_forget_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First pet?", ((TextView) page.findViewById(R.id.tv_question)).getText().toString());
        EditText answer = (EditText) page.findViewById(R.id.et_answer);
        // "Rex" is only a prefix of the saved "Rexy", so it must be refused with an error and the
        // page left open.
        answer.setText("Rex");
        page.findViewById(R.id.btn_submit).performClick();
        assertEquals(page.getString(R.string.wrong_answer), answer.getError().toString());
        assertFalse(page.isFinishing());
        answer.setText("Rexy");
        page.findViewById(R.id.btn_submit).performClick();
        assertTrue(page.isFinishing());
        // Latest first: the new-PIN screen opens over the main one.
        assertEquals(ChangePasswordActivity.class.getName(), next(page));
        assertEquals(MainActivity.class.getName(), next(page));
    }

    @Test
    public void pickedContactsAreSortedSummarisedAndDeleted() {
        // This test needs the contacts provider, so it calls setUp itself.
        TestHost.setUp();
        long zed = TestHost.addContact("Zed", "555 0101");
        long ann = TestHost.addContact("Ann", "555 0102");
        // A contact whose name is its own number shows where such an entry sorts.
        long nameless = TestHost.addContact("555 0103", "555 0103");
        SelectedContactActivity activity = Robolectric.setupActivity(SelectedContactActivity.class);
        // Zed is picked twice and the number-named contact before Ann; each round taps the FAB,
        // pops the picker intent and returns a Contacts URI with the id, as if the user chose that
        // contact.
        for (long id : new long[]{zed, nameless, ann, zed}) {
            activity.findViewById(R.id.fab).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        }
        ListView list = (ListView) activity.findViewById(R.id.ls_view);
        // Names come first, A to Z, then the number-named contact, and Zed appears once, so a
        // repeat pick is dropped; the summary is the first name plus the count of the others, 3 -
        // 1 = 2.
        assertEquals("Ann|Zed|555 0103|", names(list));
        assertEquals("Ann + 2 Contacts Selected", Prefs.getStringPref(activity, "PREF_SELECTED_CONTACT_TXT", ""));
        // A static flag on SettingsFragment that picking a contact sets.
        assertTrue(SettingsFragment.IS_CONTACT_ADDED);

        // Long-pressing position 1 (Zed) opens a menu after the idle; its Delete action removes
        // that row, leaving Ann and the number, and the summary count drops to 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        press(activity, activity.getString(R.string.delete));
        assertEquals("Ann|555 0103|", names(list));
        assertEquals("Ann + 1 Contacts Selected", Prefs.getStringPref(activity, "PREF_SELECTED_CONTACT_TXT", ""));
    }

    /**
     * Builds "name|" for each adapter row from a freshly made view, so it reads every row, shown
     * or not.
     */
    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText() + "|";
        }
        return names;
    }
}
