/*
 * Number entry field that keeps its text grouped by thousands behind a currency prefix while it
 * has focus. Gaining focus attaches the CurrencyWatcher and puts the prefix into an empty field.
 * Losing focus detaches the watcher first and then clears a field holding only the prefix, so the
 * watcher cannot undo that clearing. On each edit the watcher strips prefix and commas, skips
 * repeated or empty values, and reformats as integer or decimal. It writes the result back with
 * itself detached to avoid re-entry.
 */
package com.qualerex.paas.Utils.CustomUI;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qualerex.paas.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyEditText extends AppCompatEditText {

    /**
     * Shared by every instance and read once per instance when its watcher is created, so
     * reassigning it later would not reach existing watchers.
     */
    private static String currency = "";
    /**
     * One watcher per field, kept so that the same object can be added and removed on each focus
     * change.
     */
    private CurrencyWatcher watcher = new CurrencyWatcher(this, currency);

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.setHint(currency);

        InputFilter[] filterArray = new InputFilter[1];
        // Caps the text at 14 characters, counting prefix and separators; moveCursorToEnd uses the
        // same limit.
        filterArray[0] = new InputFilter.LengthFilter(14);
        this.setFilters(filterArray);

    }

    private void togglePrefix(boolean focused) {
    if (focused) {
        // ignore if text is not empty
        if (!this.getText().toString().isEmpty()) {
            return;
        }

        this.setText(currency);

    } else {
        // ignore unless the text is only the prefix
        String text = this.getText().toString();
        if (!text.equals(currency)) {
            return;
        }

        this.setText("");
      }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previousFocusedRect) {
        super.onFocusChanged(focused, direction, previousFocusedRect);

        if (focused) {
            // Attached before togglePrefix so the inserted prefix passes through the watcher,
            // which stops at its equals-prefix check.
            this.addTextChangedListener(watcher);

        } else {
            // Detached before clearing; otherwise afterTextChanged would see text shorter than the
            // prefix and put the prefix back.
            this.removeTextChangedListener(watcher);
        }

        togglePrefix(focused);
    }

    private static class CurrencyWatcher implements TextWatcher {

        private final EditText editText;
        private String prefix;
        private String lastValue;

        CurrencyWatcher(EditText editText, String prefix) {
            this.editText = editText;
            this.prefix = prefix;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * setSelection past the text length throws, so the index is capped at 14, the length
         * filter's limit.
         */
        private void moveCursorToEnd() {
            if (editText.getText().length() <= 14) {
                editText.setSelection(editText.getText().length());
            }else {
                editText.setSelection(14);
            }
        }

        private String decimalSuffix(String cleanString) {
            int decimals = cleanString.length() - cleanString.indexOf(".") - 1;
            StringBuilder suffix = new StringBuilder();
            return suffix.toString();
        }

        private String formatDecimal(String cleanString) {
            // BigDecimal cannot parse a lone point, so it is echoed with the prefix instead of
            // being parsed.
            if (cleanString.equals(".")) {
                return prefix + ".";
            }

            BigDecimal parsed = new BigDecimal(cleanString);
            DecimalFormat formatter = new DecimalFormat(
                    prefix + "#,###." + decimalSuffix(cleanString),
                    new DecimalFormatSymbols(new Locale("fa_IR")));

            // Extra fraction digits are cut toward zero rather than rounded.
            formatter.setRoundingMode(RoundingMode.DOWN);
            return formatter.format(parsed);
        }

        private String formatInteger(String cleanString) {
            // Uses US symbols, so commas are the separators that afterTextChanged strips on the
            // next edit; for example, 1234567 becomes the prefix plus 1,234,567.
            BigDecimal parsed = new BigDecimal(cleanString);
            DecimalFormat formatter = new DecimalFormat(
                    prefix + "#,###", new DecimalFormatSymbols(Locale.US));

            return formatter.format(parsed);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String s = editable.toString();

            // Text shorter than the prefix means part of the prefix was deleted. Restoring it
            // re-enters this method, which then returns at the equals check below.
            if (s.length() < prefix.length()) {
                editText.setText(prefix);
                editText.setSelection(prefix.length());
                return;
            }

            // Avoid infinite loop
            if (s.equals(prefix)) {
                return;
            }

            String cleanString = s.replace(prefix, "")
                    .replaceAll("[,]", ""); // strip the prefix and grouping separators

            // already the same text
            if (cleanString.equals(lastValue)) {
                return;
            }

            // in case some funny bacon decides to only remove
            // the currency symbol from the field
            if (cleanString.isEmpty()) {
                return;
            }

            // Stored before formatting, so the text written back below maps to the same value and
            // its echo is skipped.
            lastValue = cleanString;

            // the formatted string with currency symbol and separators
            String formattedString;

            if (cleanString.contains(".")) {
                formattedString = formatDecimal(cleanString);

            } else {
                formattedString = formatInteger(cleanString);
            }

            editText.removeTextChangedListener(this); // avoid infinite loop

            editText.setText(formattedString);
            // Inserted commas shift positions, so the cursor goes to the end rather than staying
            // where the user typed.
            moveCursorToEnd();

            editText.addTextChangedListener(this);
        }
    }
}
