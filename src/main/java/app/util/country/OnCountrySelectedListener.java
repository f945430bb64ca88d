package app.util.country;

/**
 * Told which country the user picked: its name, ISO code and international dialling code.
 */
public interface OnCountrySelectedListener {
    /**
     * dialCode is empty when the country has no known dialling code.
     */
    void onCountrySelected(String name, String code, String dialCode);
}
