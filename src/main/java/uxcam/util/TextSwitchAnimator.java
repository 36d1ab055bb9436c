/*
 * Replaces the text of one TextView in two phases: the old text fades out while sliding away, then
 * the new text is set and fades in while sliding back to rest. The axis comes from direction,
 * where 1 means X and any other value means Y. The sign of the slide comes from comparing the
 * alignment of currentText with that of the new item. Each call cancels the running animation
 * first, so rapid updates restart from a resting view.
 */
package uxcam.util;

import android.animation.Animator;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import uxcam.util.format.TextStyle;

public class TextSwitchAnimator {
    public TextStyle textFormatter = TextStyle.DEFAULT;
    public final TextView textView;
    public final Interpolator interpolator = new DecelerateInterpolator(2f);
    public final int slideDuration;
    public final int fadeDuration;
    public final int slideDistance;
    public int direction = 0;
    public long lastUpdateTime = 0;
    public TextItem currentText = null;

    public TextSwitchAnimator(TextView textView) {
        this.textView = textView;
        final Resources resources = textView.getResources();
        slideDuration = 400;
        // Half the platform short animation time, used for each of the two phases.
        fadeDuration = resources.getInteger(android.R.integer.config_shortAnimTime) / 2;
        // 20dp in pixels; at a display density of 2 this is 40 px.
        slideDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
    }

    public final void animateText(long time, TextItem newText, boolean onScreen) {
        // Cancelling stops a half-finished switch, and the reset puts the view at rest on the
        // active axis before a new switch starts.
        textView.animate().cancel();
        if (direction == 1) {
            textView.setTranslationX(0);
        } else {
            textView.setTranslationY(0);
        }
        textView.setAlpha(1);

        lastUpdateTime = time;
        final CharSequence nextText = textFormatter.format(newText);

        // Without earlier text there is nothing to slide out, so the first text is set at once.
        if (!onScreen || currentText == null) {
            textView.setText(nextText);
        } else {
            // With slideDistance 40 and the same alignment direction, offset is 40, so the old
            // text moves to -40 and the new text enters from +40; opposite directions flip both
            // signs.
            final int offset = slideDistance * (currentText.alignment.isSameDirection(newText.alignment) ? 1 : -1);

            final ViewPropertyAnimator animator = textView.animate();
            if (direction == 1) {
                animator.translationX(offset * -1);
            } else {
                animator.translationY(offset * -1);
            }
            animator.alpha(0)
                    .setDuration(fadeDuration)
                    .setInterpolator(interpolator)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (direction == 1) {
                                textView.setTranslationX(0);
                            } else {
                                textView.setTranslationY(0);
                            }
                            textView.setAlpha(1);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) { // fired when alpha hit 0
                            textView.setText(nextText);
                            if (direction == 1) {
                                textView.setTranslationX(offset);
                            } else {
                                textView.setTranslationY(offset);
                            }

                            final ViewPropertyAnimator animator = textView.animate();
                            if (direction == 1) {
                                animator.translationX(0);
                            } else {
                                animator.translationY(0);
                            }
                            // A fresh empty listener replaces the current one, because
                            // ViewPropertyAnimator keeps the last listener for later animations;
                            // without it, the end of the fade-in would swap the text and start
                            // again.
                            animator.alpha(1)
                                    .setDuration(fadeDuration)
                                    .setInterpolator(interpolator)
                                    .setListener(new SimpleAnimatorListener())
                                    .start();
                        }
                    })
                    .start();
        }
        // Updated even when the text was set without animation, so the next call compares
        // alignment against it.
        this.currentText = newText;
    }
}
