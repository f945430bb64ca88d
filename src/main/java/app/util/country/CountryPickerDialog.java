/*
 * Builds a plain AlertDialog list from the countryList the caller filled in, or from the full
 * Country.getAll list, and reports the tapped row. Both fields are set on the instance by the
 * caller, so a dialog rebuilt through the no-argument constructor starts with no listener and
 * shows every country.
 */
package app.util.country;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of countries to pick from, titled by the "dialogTitle" argument. The pick goes to
 * selectionListener; an empty countryList shows every country.
 */
public class CountryPickerDialog extends DialogFragment {

    public final List<Country> countryList = new ArrayList<>();
    public OnCountrySelectedListener selectionListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The names are built from this same list, so the tapped index maps back to the matching
        // Country.
        final List<Country> countries = countryList.isEmpty() ? Country.getAll() : countryList;
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).name;
        }
        // Without arguments the title is null, and the dialog shows no title.
        String title = getArguments() != null ? getArguments().getString("dialogTitle") : null;
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setItems(names, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        Country country = countries.get(which);
                        // With no listener, a tap only closes the dialog.
                        if (selectionListener != null) {
                            selectionListener.onCountrySelected(country.name, country.code, country.dialCode);
                        }
                    }
                })
                .create();
    }
}
