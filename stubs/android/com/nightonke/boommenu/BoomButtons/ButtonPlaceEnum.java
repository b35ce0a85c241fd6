package com.nightonke.boommenu.BoomButtons;

/**
 * Stand-in for BoomMenu's ButtonPlaceEnum: how many buttons a menu lays out.
 */
public enum ButtonPlaceEnum {
    SC_7_1(7);

    private final int buttonNumber;

    ButtonPlaceEnum(int buttonNumber) {
        this.buttonNumber = buttonNumber;
    }

    public int buttonNumber() {
        return buttonNumber;
    }
}
