package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for BoomMenu's BoomButton: one button of an open menu.
 */
public class BoomButton extends TextView {

    public BoomButton(Context context) {
        super(context);
    }
}
