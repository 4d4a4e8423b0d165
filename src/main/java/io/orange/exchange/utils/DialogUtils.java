/*
 * Attaches a TextWatcher that trims a field's input to a number of decimals and passes the result
 * on. The public methods differ only in how the decimals are chosen (amountDecimals by key, or
 * PRICE_DECIMALS) and in the listener form, which wrap adapts to OnTextChangedListener. Each call
 * adds another watcher rather than replacing one, so calling twice on a field reports every change
 * twice.
 */
package io.orange.exchange.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input helpers for the amount and price fields of the trade dialogs: each watcher keeps the typed
 * number within the decimals allowed for the given coin key and reports the new text.
 */
public class DialogUtils {

    /** Receives the field's text after every change; implementors override either method. */
    public interface OnTextChangedListener {
        /**
         * The watcher calls both methods in turn with the same text, so overriding one of them is
         * enough.
         */
        default void onTextChanged(String text) {
        }

        default void onValueChanged(String text) {
        }
    }

    /** The single-method form the screens pass as a lambda. */
    public interface OnTextListener {
        void onText(String text);
    }

    /** Decimals allowed for a price: fiat prices carry 2. */
    private static final int PRICE_DECIMALS = 2;

    /** Decimals allowed for an amount of the given coin key. */
    static int amountDecimals(String key) {
        // A null key gets the default of 4 decimals.
        if (key == null) {
            return 4;
        }
        // The key is upper-cased first, so "btc" matches "BTC" too; any unlisted key gets 4.
        switch (key.toUpperCase()) {
            case "USDTPRECE":
                return 2;
            case "BTC":
                return 6;
            default:
                return 4;
        }
    }

    public static void addTextWatcher(EditText editText, String key, OnTextChangedListener listener) {
        watch(editText, amountDecimals(key), listener);
    }

    public static void addTextWatcher(EditText editText, String key, OnTextListener listener) {
        watch(editText, amountDecimals(key), wrap(listener));
    }

    public static void addTextChangedListener(EditText editText, String key, OnTextChangedListener listener) {
        watch(editText, amountDecimals(key), listener);
    }

    public static void setTextChangedListener(EditText editText, String key, OnTextListener listener) {
        watch(editText, amountDecimals(key), wrap(listener));
    }

    public static void addPriceTextWatcher(EditText editText, String key, OnTextListener listener) {
        watch(editText, PRICE_DECIMALS, wrap(listener));
    }

    /**
     * Only onTextChanged is forwarded and onValueChanged stays empty, so the lambda hears each
     * change once.
     */
    private static OnTextChangedListener wrap(final OnTextListener listener) {
        return new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                listener.onText(text);
            }
        };
    }

    private static void watch(final EditText editText, final int decimals, final OnTextChangedListener listener) {
        // A null field is ignored and no watcher is added.
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String limited = limitDecimals(text, decimals);
                // Example with 2 decimals: typing "1.234" gives limited "1.23". The replace runs
                // afterTextChanged again, the texts now match, and the listener gets "1.23", never
                // "1.234".
                if (!limited.equals(text)) {
                    // Replacing the text fires this watcher again with the limited text,
                    // which then reaches the listener.
                    s.replace(0, s.length(), limited);
                    return;
                }
                if (listener != null) {
                    listener.onTextChanged(text);
                    listener.onValueChanged(text);
                }
            }
        });
    }

    /** ".5" becomes "0.5", and digits after the allowed decimals are dropped. */
    static String limitDecimals(String text, int decimals) {
        // A leading dot gains a zero before decimals are counted.
        if (text.startsWith(".")) {
            text = "0" + text;
        }
        int dot = text.indexOf('.');
        // Only the first dot counts. Example with 4 decimals: "1.23456" has 5 digits after the dot
        // at index 1, so it is cut to substring(0, 6), "1.2345".
        if (dot >= 0 && text.length() - dot - 1 > decimals) {
            // With 0 decimals the dot itself is dropped as well: "3.7" becomes "3".
            text = text.substring(0, decimals == 0 ? dot : dot + 1 + decimals);
        }
        return text;
    }
}
