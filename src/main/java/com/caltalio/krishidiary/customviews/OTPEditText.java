package com.caltalio.krishidiary.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that keeps the cursor at the end of the input and turns a
 * single-character delete from the keyboard into DEL key events.
 */
public class OTPEditText extends AppCompatEditText {
    /**
     * The two-argument constructor lets the view be inflated from XML.
     */
    public OTPEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // Each new input connection is wrapped so a keyboard delete reaches the view as key
        // events.
        return new OtpInputConnection(super.onCreateInputConnection(editorInfo), true);
    }

    /**
     * {@inheritDoc}
     * Ensures the Cursor is never left anywhere but the end of input.
     */
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        final CharSequence text = getText();
        if (text != null) {
            // Any cursor move or selection away from the end is pulled back to the end, so typing
            // and deleting only act on the last character.
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                // Returning here skips super; setSelection fires this callback again with the end
                // position, and that call reaches super.
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }
    public class OtpInputConnection extends InputConnectionWrapper {

        public OtpInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * {@inheritDoc}
         * Deleting one character before the cursor is sent as a {@link KeyEvent#KEYCODE_DEL DEL}
         * {@link KeyEvent#ACTION_DOWN ACTION_DOWN} and {@link KeyEvent#ACTION_UP ACTION_UP} pair;
         * everything else goes to the default implementation.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a one-character delete before the cursor is changed into key events; longer or
            // forward deletes keep their normal behaviour.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
