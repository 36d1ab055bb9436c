package uxcam.util;

/**
 * A text shown by TextSwitchAnimator and the side it is aligned to. The side decides which way the
 * animator slides a change.
 */
public class TextItem {
    public final CharSequence text;
    public final Alignment alignment;

    public TextItem(CharSequence text, Alignment alignment) {
        this.text = text;
        this.alignment = alignment;
    }

    public enum Alignment {
        START,
        END;

        /** True when both texts are aligned to the same side. */
        public boolean isSameDirection(Alignment other) {
            return this == other;
        }
    }
}
