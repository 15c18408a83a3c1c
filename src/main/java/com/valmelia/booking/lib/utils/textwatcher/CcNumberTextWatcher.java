/*
 * Groups the digits of a card number with spaces as the user types into an Android text field.
 * beforeTextChanged records whether a single deletion removed a space. afterTextChanged then
 * either removes the digit before that space or strips every space and re-inserts them. The
 * positions come from a strategy chosen by the io.card card type: AMEX gets 4-6-5 groups, anything
 * else gets groups of four.
 */
package com.valmelia.booking.lib.utils.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;

import io.card.payment.CardType;

public class CcNumberTextWatcher implements TextWatcher {

    private int start;
    /**
     * First character removed by the pending deletion, or NOT_SPACE when the edit removed nothing.
     */
    private char deleted;
    /**
     * True while afterTextChanged edits the Editable itself, because those edits fire this watcher
     * again.
     */
    private boolean lock;

    private static final char NOT_SPACE = 'q';
    static final char SPACE = ' ';

    public static String readText(String creditCardNumber) {
        return creditCardNumber.replaceAll("\\s", "").trim();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Fewer characters are coming in than going out, so text is shrinking; only the first
        // removed character is recorded.
        if (after < count) {
            this.start = start;
            deleted = s.charAt(start);
        } else {
            deleted = NOT_SPACE;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (lock) return; //this flag prevent cycling of this method call
        if (deleted == SPACE) {
            // Backspacing onto a space also removes the digit before it, so "1234 5" minus the
            // space becomes "123 5"-like text that later edits reformat.
            s.delete(start - 1, start);
            deleted = NOT_SPACE;
        } else {
            lock = true;
            removeAllSpaces(s);
            placeSpacesWhereNeeded(getSpacePlacingStrategy(s.toString()), s);
            lock = false;
        }
    }

    private void removeAllSpaces(Editable e) {
        for (int i = 0; i < e.length(); i++) {
            if (e.toString().charAt(i) == SPACE) {
                e.delete(i, i + 1);
                // Step back so the character that shifted into index i is checked too.
                i--;
            }
        }
    }

    private void placeSpacesWhereNeeded(SpacePlacingStrategy strategy, Editable e) {
        for (int i = 0; i < e.length(); i++) {
            if (strategy.shouldBeSpace(e.toString().charAt(i), i)) {
                // Inserting at i pushes the current character to i+1, e.g. "12345" becomes "1234
                // 5" at i = 4.
                e.insert(i, String.valueOf(SPACE));
            }
        }
    }

    private SpacePlacingStrategy getSpacePlacingStrategy(String creditCardNumber) {
        // Called on the text after spaces are removed, so detection sees digits only.
        CardType type = CardType.fromCardNumber(creditCardNumber);
        switch (type) {
            case AMEX:
                return new AmexStrategy();
            default:
                return new FourDigitsStrategy();
        }

    }

    private class AmexStrategy implements SpacePlacingStrategy {

        @Override
        public boolean shouldBeSpace(char c, int i) {
            // Spaces at indexes 4 and 11 give "1234 567890 12345".
            return c != SPACE && (i == 4 || i == 11);
        }
    }

    private class FourDigitsStrategy implements SpacePlacingStrategy {

        @Override
        public boolean shouldBeSpace(char c, int i) {
            // Indexes 4, 9 and 14 hold spaces, leaving four digits between each.
            return c != SPACE && (i + 1) % 5 == 0;
        }
    }

    interface SpacePlacingStrategy {
        boolean shouldBeSpace(char c, int i);
    }
}
