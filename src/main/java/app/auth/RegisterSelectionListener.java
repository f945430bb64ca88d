/*
 * Applies a country picked in the register screen's picker. The name goes into the country field
 * and the code into the activity's countryCode, then the picker is dismissed.
 */
package app.auth;

import app.util.country.OnCountrySelectedListener;

import com.fenleto.liveplus.activity.RegisterActivity;

public class RegisterSelectionListener implements OnCountrySelectedListener {
    public final RegisterActivity activity;
    public RegisterSelectionListener(RegisterActivity activity){
        this.activity=activity;
    }
    @Override
    public void onCountrySelected(String country, String country_code, String phoneCode) {
        activity.countryField.setText(country);
        activity.countryCode = country_code;
        activity.countryPicker.dismiss();
    }
}
