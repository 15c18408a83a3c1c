/*
 * Displays a country's phone code in a text field inflated from v_country_code_input and keeps the
 * selected CountryCode as its value. The enabled state and both HasTextColor colors are forwarded
 * to that text field.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;

public class PhoneCodeView extends FrameLayout implements HasTextColor {

    protected CountryCode countryCode;
    protected TextView code;

    public PhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View inflated = LayoutInflater.from(context).inflate(R.layout.v_country_code_input, this, true);
        code = (TextView) inflated.findViewById(R.id.input_code);
    }

    public void setCountryCode(@NonNull CountryCode countryCode) {
        this.countryCode = countryCode;
        code.setText(countryCode.getPhoneCode());
    }

    /**
     * Null until setCountryCode has been called.
     */
    public CountryCode getValue() {
        return countryCode;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A parent's setEnabled does not change its children, so the inner field is updated
        // explicitly.
        super.setEnabled(enabled);
        code.setEnabled(enabled);
    }

    @Override
    public void setTextColor(int textColor) {
        code.setTextColor(textColor);
    }

    @Override
    public void setTextColor(ColorStateList textColor) {
        code.setTextColor(textColor);
    }
}
