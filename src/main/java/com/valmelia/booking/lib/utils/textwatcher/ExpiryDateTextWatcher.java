/*
 * Formats an MM/YY expiry field as the user types. onTextChanged only sets flags from the edit,
 * and afterTextChanged acts on them in a fixed order: it trims after a slash deletion, zero-pads
 * the month, then adds the slash. So typing "5" becomes "05" and then "05/". Backspacing the slash
 * out of "12/" also drops the "2", leaving "1".
 */
package com.valmelia.booking.lib.utils.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

public class ExpiryDateTextWatcher implements TextWatcher {

    private static final String TAG = "ExpiryDateTextWatcher";

    public static final int MONTH_LENGTH = 2;

    private boolean deleteSlash;
    private boolean insertZero;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkSlashDeletion(start, before);
        checkForZeroInsertion(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (deleteSlash) {
            deleteSlash(s);
        }
        if (insertZero) {
            insertZero(s);
        }
        // Runs after zero insertion so the padded two-character month gets its slash in the same
        // pass.
        if (needToInsertSlash(s)) {
            insertSlash(s);
        }
    }

    public void deleteSlash(Editable s) {
        deleteSlash = false;
        // Removes the last character, which right after the slash is deleted is the month's second
        // digit.
        s.delete(s.length() - 1, s.length());
    }

    public void insertZero(Editable s) {
        insertZero = false;
        s.insert(0, "0");
    }

    public void insertSlash(Editable s) {
        s.insert(MONTH_LENGTH, "/");
    }

    public boolean needToInsertSlash(Editable s) {
        // Adds a slash only when exactly two characters are present and none is there yet.
        return s.length() == MONTH_LENGTH && s.toString().contains("/") == false;
    }

    public void checkSlashDeletion(int start, int before) {
        // One character removed at index 2 is the slash in "MM/".
        if (start == MONTH_LENGTH && before == 1) {
            deleteSlash = true;
        }
    }

    public void checkForZeroInsertion(CharSequence s, int start, int before, int count) {
        try {
            // Only a single character inserted at index 0 with nothing replaced counts. A first
            // digit of 2 to 9 cannot start a valid month, so it is padded.
            if (insertZero == false && isFirstCharacter(start, before, count)
                    && Integer.parseInt(String.valueOf(s.charAt(0))) > 1) {
                insertZero = true;
            }
        } catch (Exception e) {
            // A non-digit first character makes parseInt throw, and it is logged here instead of
            // being padded.
            Log.e(TAG, "checkForZeroInsertion: ", e);
        }
    }

    private boolean isFirstCharacter(int start, int before, int count) {
        return start == 0 && before == 0 && count == 1;
    }


}
