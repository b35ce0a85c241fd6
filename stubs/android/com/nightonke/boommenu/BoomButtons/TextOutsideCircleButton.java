package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.view.Gravity;

/**
 * Stand-in for BoomMenu's TextOutsideCircleButton: a menu button with its image and, under it, its
 * text, made from a Builder.
 */
public class TextOutsideCircleButton extends BoomButton {

    public TextOutsideCircleButton(Context context, Builder builder) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(builder.normalColorRes);
        setCompoundDrawablesWithIntrinsicBounds(0, builder.normalImageRes, 0, 0);
        setText(builder.normalText);
    }

    /**
     * The stand-in draws plain buttons: the highlight colour, round shape and shadow are not
     * drawn.
     */
    public static class Builder {
        int normalColorRes;
        int normalImageRes;
        String normalText;

        public Builder highlightedColorRes(int highlightedColorRes) {
            return this;
        }

        public Builder normalColorRes(int normalColorRes) {
            this.normalColorRes = normalColorRes;
            return this;
        }

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder normalText(String normalText) {
            this.normalText = normalText;
            return this;
        }

        public Builder isRound(boolean isRound) {
            return this;
        }

        public Builder shadowRadius(int shadowRadius) {
            return this;
        }
    }
}
