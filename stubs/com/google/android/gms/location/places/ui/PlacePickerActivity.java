// Stand-in for Google Places' place picker screen, written from the app's calls (it is what
// PlacePicker.IntentBuilder.build opens). The user types the place's name, address, latitude and
// longitude and taps "Select"; the place goes back in the result for PlacePicker.getPlace. Back
// returns RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PlacePickerActivity extends Activity {

    private EditText name;
    private EditText address;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Select a place");
        title.setTextSize(18);
        form.addView(title);

        name = field(form, "Place name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        address = field(form, "Address", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = field(form, "Latitude (-90 to 90)", decimal);
        longitude = field(form, "Longitude (-180 to 180)", decimal);

        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        form.addView(select, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * Only the name and the two coordinates are checked, and the address may stay empty; the
     * Google Places picker instead returns a place the user picks on a map from Google's place
     * data.
     */
    private void select() {
        String placeName = name.getText().toString().trim();
        if (placeName.isEmpty()) {
            name.setError("Enter the place's name");
            return;
        }
        Double lat = number(latitude, 90);
        Double lng = number(longitude, 180);
        if (lat == null || lng == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(PlacePicker.EXTRA_NAME, placeName);
        data.putExtra(PlacePicker.EXTRA_ADDRESS, address.getText().toString().trim());
        data.putExtra(PlacePicker.EXTRA_LATITUDE, lat.doubleValue());
        data.putExtra(PlacePicker.EXTRA_LONGITUDE, lng.doubleValue());
        setResult(RESULT_OK, data);
        finish();
    }

    /** The field's number if it lies within [-limit, limit]; otherwise marks the field and gives null. */
    private static Double number(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (value >= -limit && value <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // marked below
        }
        field.setError("Enter a number from " + (int) -limit + " to " + (int) limit);
        return null;
    }
}
