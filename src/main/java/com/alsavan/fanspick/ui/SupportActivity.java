/*
 * Support screen that registers itself as DataModel's current activity. It turns the displayed
 * support address into a tap target that opens a chooser of apps able to send a plain-text message
 * to that address.
 */
package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_ui);
        DataModel.getInstance().setCurrentActivity(this, SupportActivity.class);

        setupActionBar(getString(R.string.support));

        final TextView supportEmail = (TextView) findViewById(R.id.support_email);
        supportEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // The address is read from the TextView at tap time, so the recipient is whatever
                // text the layout shows; EXTRA_EMAIL takes an array of addresses.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail.getText().toString()});
                // createChooser asks the user to pick a sending app each time instead of using a
                // default.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            }
        });
    }

}
