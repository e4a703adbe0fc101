// Stand-in for Facebook Account Kit's login screen (com.facebook.accountkit.ui.AccountKitActivity),
// written from the app's calls. A plain sign-in stand-in: it asks for a phone number and, on
// "Verify", returns an AccountKitLoginResult with an access token for that number in the result
// Intent under AccountKitLoginResult.RESULT_KEY. Back returns a cancelled result; a start without
// configuration returns an error result. No SMS is sent.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

import java.util.UUID;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    /** What a successful login hands back. */
    public enum ResponseType {
        TOKEN
    }

    private EditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        if (!(extra instanceof AccountKitConfiguration)) {
            finishWith(RESULT_CANCELED, new AccountKitLoginResult(null,
                    new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR), false));
            return;
        }
        AccountKitConfiguration configuration = (AccountKitConfiguration) extra;
        int padding = dp(24);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        form.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setText("Enter your phone number");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        form.addView(title);

        phoneNumber = new EditText(this);
        phoneNumber.setHint("Phone number");
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumber.setTextColor(Color.BLACK);
        form.addView(phoneNumber, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button verify = new Button(this);
        verify.setText("Verify");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        form.addView(verify, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        UIManager uiManager = configuration.getUIManager();
        if (uiManager instanceof SkinManager) {
            SkinManager skin = (SkinManager) uiManager;
            if (skin.getBackgroundImage() != 0) {
                root.setBackgroundResource(skin.getBackgroundImage());
            }
            verify.setBackgroundColor(skin.getPrimaryColor());
            verify.setTextColor(Color.WHITE);
        }

        root.addView(form, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void verify() {
        String number = phoneNumber.getText().toString().replaceAll("[\\s()\\-.]", "");
        // Accepts an optional leading plus and then 7 to 15 digits, once spaces, brackets, dashes
        // and dots are stripped; for example "(555) 123-4567" becomes 5551234567, ten digits, and
        // passes. No country is asked for or checked, unlike Account Kit's screen.
        if (!number.matches("\\+?[0-9]{7,15}")) {
            phoneNumber.setError("Enter a phone number of 7 to 15 digits");
            return;
        }
        // The token is a random UUID with its dashes removed, issued with no SMS code and no
        // server check, whereas Account Kit's screen verifies the number by a texted code before
        // it returns a token.
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""));
        finishWith(RESULT_OK, new AccountKitLoginResult(token, null, false));
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, new AccountKitLoginResult(null, null, true));
    }

    private void finishWith(int resultCode, AccountKitLoginResult result) {
        Intent data = new Intent();
        data.putExtra(AccountKitLoginResult.RESULT_KEY, result);
        setResult(resultCode, data);
        finish();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
