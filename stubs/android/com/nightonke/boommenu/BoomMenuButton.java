package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BoomMenu's BoomMenuButton: a view that, on boom(), shows the buttons made from the
 * added builders in a dialog, one per row, reports a tap on one as onClicked(index, button) and
 * closes. A tap outside closes it as a background click. It lays out seven buttons (SC_7_1) and
 * draws no share lines.
 */
public class BoomMenuButton extends FrameLayout {
    private final List<TextOutsideCircleButton.Builder> builders = new ArrayList<>();
    private OnBoomListener onBoomListener;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPlaceEnum getButtonPlaceEnum() {
        return ButtonPlaceEnum.SC_7_1;
    }

    public void addBuilder(TextOutsideCircleButton.Builder builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        this.onBoomListener = onBoomListener;
    }

    public void setShareLine1Color(int color) {
    }

    public void setShareLine2Color(int color) {
    }

    public void boom() {
        Dialog dialog = new Dialog(getContext());
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builders.size(); i++) {
            int index = i;
            TextOutsideCircleButton button = new TextOutsideCircleButton(getContext(), builders.get(i));
            button.setOnClickListener(v -> {
                onBoomListener.onClicked(index, button);
                onBoomListener.onBoomWillHide();
                dialog.dismiss();
            });
            column.addView(button);
        }
        dialog.setContentView(column);
        dialog.setOnCancelListener(d -> {
            onBoomListener.onBackgroundClick();
            onBoomListener.onBoomWillHide();
        });
        dialog.setOnDismissListener(d -> onBoomListener.onBoomDidHide());
        onBoomListener.onBoomWillShow();
        dialog.show();
        onBoomListener.onBoomDidShow();
    }
}
