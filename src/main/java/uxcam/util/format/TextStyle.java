package uxcam.util.format;

import uxcam.util.TextItem;

/**
 * Turns a TextItem into the text TextSwitchAnimator puts on screen.
 */
public interface TextStyle {
    /** Shows the item's text unchanged. */
    TextStyle DEFAULT = new TextStyle() {
        @Override
        public CharSequence format(TextItem item) {
            return item.text;
        }
    };

    CharSequence format(TextItem item);
}
