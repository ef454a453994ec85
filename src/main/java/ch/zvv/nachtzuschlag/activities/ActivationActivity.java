/*
 * Runs phone-number activation in two steps: an SMS code is requested for the number, then the
 * code entered by the user is checked with the server. Each request goes to NetService as an
 * Intent carrying a request bean, a request type, a resp_id and the Messenger below, and the reply
 * comes back to that Messenger's handleMessage. When no tickets app token is stored, the request
 * is postponed: nextAction records it and GetAppToken is sent first, and the GET_TOKEN branch then
 * repeats the postponed step. A successful check stores the auth guid, marks the app activated,
 * opens AccountInformationActivity and finishes.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.AlertUtils;
import ch.zvv.nachtzuschlag.utils.StaticResources;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeResponse;
import ch.zvv.nachtzuschlag.webservice.beans.GetAppTokenRequest;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.beans.TokenRequest;
import ch.zvv.nachtzuschlag.webservice.enums.CheckCodeResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.Platform;
import ch.zvv.nachtzuschlag.webservice.enums.SendCodeResponseStatus;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.flurry.android.FlurryAgent;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ActivationActivity extends Activity {
    public static final String LOG_TAG = "ActivationActivity";
    /**
     * State machine controls.
     */
    public static final int SEND_CODE = 0;
    public static final int CHECK_CODE = 1;
    public static final int GET_CODE = 2;
    public static final int GET_TOKEN = 3;
    /**
     * Extras for AccountInformationActivity after a successful check; ACTIVATED_EXTRA is always
     * true there, and DATA_FOUND_EXTRA is true only for the SuccessUserDataFound status.
     */
    public static final String ACTIVATED_EXTRA = "activated";

    public static final String DATA_FOUND_EXTRA = "data_found";
    /**
     * Holds the step (SEND_CODE, CHECK_CODE or GET_CODE) to resume once a GetAppToken reply
     * arrives; -1 means nothing is pending.
     */
    private int nextAction = -1;

    /**
     * Visual controls.
     */
    private Dialog loadingDialog;
    private EditText phoneEditText;
    private EditText code;
    /**
     * Selects what the single button does in btnClick: false sends an SMS code, true checks the
     * entered code. It is set in codeSent() and cleared when the user deletes characters so that
     * the phone number becomes invalid.
     */
    private boolean codeSent = false;

    /**
     * Class logger.
     */
    private final Logger log = Logger.getLogger(ActivationActivity.class);
    /**
     * Created in onCreate, so it is null before then; the phone number and activation code saved
     * here are read back later by checkCode and codeSent.
     */
    private Preferences prefs;

    /**
     * Receives the responses of the background NetService.
     */
    private Messenger handler = new Messenger(new Handler() {
        // Runs on the thread of the Handler that NetService replies to. msg.what is the resp_id
        // put on the request intent, so each branch below matches one request kind.
        @Override
        public void handleMessage(Message msg) {

            // Hide the loading dialog. As it is shown almost everywhere it is safe/useful to hide
            // it here.

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Check if there is an error forwarded from the background service.

            ServerException error = (ServerException) msg.getData().getSerializable("error");
            // An error with a null name is treated as no error and the reply is processed
            // normally.
            if (error != null && error.getName() != null) {
                Log.e(LOG_TAG, error.getDetails());
                log.error(error.getDetails(), error);

                Toast.makeText(ActivationActivity.this, error.getDetails(), Toast.LENGTH_LONG)
                        .show();

                return;
            }

            // Logs "true" when there was no error bundle at all and "false" when an error without
            // a name was passed through.
            Log.e(LOG_TAG, error == null ? "true" : "false");

            // No errors here, process the message that is sent from the background service.
            switch (msg.what) {
                // The status is read back as the SendCodeResponseStatus that sendCode declared
                // under response_class.
                case SEND_CODE:
                    // A new code has been requested from the server.
                    SendCodeResponseStatus sendResponse = msg.getData().getParcelable("response");
                    switch (sendResponse) {
                    case Success:
                        codeSent();
                        break;
                    // CodeAlreadySent deliberately falls through: it switches to code entry like
                    // Success and also shows the status text as a toast, as the two failure
                    // statuses do.
                    case CodeAlreadySent:
                        codeSent();
                    case CodeCouldNotBeSent:
                    case SentTooManyCodes:
                        Toast.makeText(ActivationActivity.this, sendResponse.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    break;

                case CHECK_CODE:
                    // The user has checked the code and we got a server response.
                    CheckCodeResponse checkCodeResponse = msg.getData().getParcelable(
                            "response");

                    boolean dataFound = false;
                    // Only Success and SuccessUserDataFound go on to activation. WrongCode shows a
                    // toast and returns, and any other status returns without any message.
                    switch (checkCodeResponse.getStatus()) {
                    case Success:
                        break;

                    case SuccessUserDataFound:
                        dataFound = true;
                        break;

                    case WrongCode:
                        Toast.makeText(ActivationActivity.this, R.string.wrong_code,
                                Toast.LENGTH_SHORT).show();
                        FlurryAgent.logEvent("Registration: Access Code wrong");
                        return;
                    default:
                        return;
                    }

                    // Activation succeeded

                    FlurryAgent.logEvent("Registration: Registration successful");

                    // The stored auth guid is what AccountInformationActivity checks in its
                    // onCreate before it starts fetching the app token.
                    prefs.saveAuthGuid(checkCodeResponse.getAppAuthGuid());

                    prefs.setActivated(true);

                    // Transit to the account information screen.
                    Intent intent = new Intent(getBaseContext(), AccountInformationActivity.class);
                    // The code activity is finished below, so a back press from the account screen
                    // does not return here.
                    intent.putExtra(ACTIVATED_EXTRA, true);
                    intent.putExtra(DATA_FOUND_EXTRA, dataFound);
                    startActivity(intent);
                    finish();
                    break;

                case GET_CODE:
                    // we got the activation code
                    String codeStr = msg.getData().getString("response");
                    // Filled by the GetAccessCodeForTEST reply; the field text size is set to 15
                    // dip, the same size the code watcher uses for non-empty text.
                    if (codeStr != null) {
                        code.setText(codeStr);
                        code.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    }
                    break;

                // Reply to getAppToken(). The token is stored first, and the postponed step then
                // runs again, this time finding the token.
                case GET_TOKEN:

                    // we should know the ticket's app token now

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Check if there is an error passed from the background service.

                    ServerException e = (ServerException) msg.getData()
                            .getSerializable("error");
                    if (e != null && e.getName() != null) {
                        log.error(e.getDetails(), e);
                        Log.e(LOG_TAG, e.getDetails());

                        Toast.makeText(ActivationActivity.this, e.getDetails(), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }

                    // No errors so far, process user request now.

                    String token = msg.getData().getString("response");
                    // A null token leaves nextAction unchanged, so the postponed step is not
                    // repeated and stays pending.
                    if (token != null) {
                        log.error("App token received");
                        Log.e(LOG_TAG, "App token received");

                        // Store the token in the preferences as used later.

                        new Preferences(ActivationActivity.this).setTicketsAppToken(token);

                        // State machine transitions for the request that we are to process now.

                        switch (nextAction) {
                        case SEND_CODE:
                            sendCode();
                            break;
                        case CHECK_CODE:
                            checkCode();
                            break;
                        case GET_CODE:
                            codeSent();
                            break;
                        }
                        // Cleared after dispatch so that a later token reply cannot repeat the
                        // same step.
                        nextAction = -1;
                    }
                    break;

                // Reached only for a resp_id this activity never sends.
                default:

                    // Unknown response id.

                    log.error("invalid message id: " + msg.what);
                    Log.e(LOG_TAG, "invalid message id: " + msg.what);
                    break;
                }
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileCouponApplication.clearLogcat();

        setContentView(R.layout.screen_activation);
        setTitle(R.string.screen_activation_header);
        // Keeps the keyboard hidden when the screen opens; the watchers below hide it again once
        // enough input is typed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prefs = new Preferences(this);

        phoneEditText = (EditText) findViewById(R.id.screen_activation_phone);
        // Shows the code entry area only while the sanitized number looks complete, and otherwise
        // shows the info text instead.
        phoneEditText.addTextChangedListener(new TextWatcher() {

            // Text length before each edit, compared in afterTextChanged to tell a deletion from
            // an insertion.
            private int len;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = sanitizeNumber(s.toString());

                // A valid number has at least 12 characters after sanitizing, all digits after a
                // leading '+'. For example, "079 123 45 67" becomes "+41791234567", which is 12
                // characters, so the code area appears.
                if (phoneNumber.length() >= 12
                        && Pattern.matches("^\\+\\d+$", phoneNumber)) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);

                    findViewById(R.id.screen_activation_separator).setVisibility(View.VISIBLE);
                    findViewById(R.id.screen_activation_code_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.info).setVisibility(View.GONE);
                    FlurryAgent.logEvent("Registration: Phone number entered");
                }
                else {
                    findViewById(R.id.screen_activation_separator).setVisibility(View.GONE);
                    findViewById(R.id.screen_activation_code_container).setVisibility(View.GONE);
                    findViewById(R.id.info).setVisibility(View.VISIBLE);

                    // Only a deletion that makes the number invalid resets codeSent, so a changed
                    // number has to request a new SMS before a check.
                    if (s.length() < len) {
                        codeSent = false;
                        ((Button) findViewById(R.id.screen_activation_btn))
                                .setText(getString(R.string.screen_activation_send_sms_button_text));
                    }
                }
            }
        });

        code = (EditText) findViewById(R.id.screen_activation_code);
        code.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four or more characters count as a complete code and close the keyboard. An
                // empty field uses 11 dip text and any other length uses 15 dip.
                if (s.length() >= 4) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(code.getWindowToken(), 0);
                    FlurryAgent.logEvent("Registration: Access Code entered");
                }
                else if (s.length() == 0) {
                    code.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                else {
                    code.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
            }
        });

        // Set after the watcher is attached, so a saved valid number immediately reveals the code
        // area.
        phoneEditText.setText(prefs.getPhone());

    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
        FlurryAgent.logEvent("Registration: Start Registration");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Marks this screen as in the foreground on the shared module; onPause clears the flag
        // again.
        MobileCouponModule.getInstance().mainStarted = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        MobileCouponModule.getInstance().mainStarted = false;
        super.onPause();
    }

    /**
     * Entry point of the single action button, which the layout binds to by method name.
     */
    public void btnClick(View v) {
        if (codeSent) {
            checkCode();
        }
        else {
            sendCode();
        }
    }

    public void sendCode() {
        FlurryAgent.logEvent("Registration: Send Access Code clicked");

        // sendCode accepts any non-empty '+' followed by digits, with no length limit; the
        // 12-character minimum applies only to showing the code area.
        String number = sanitizeNumber(phoneEditText.getText().toString());

        // The number has to be in the international '+' format.

        if (number.length() == 0) {
            AlertUtils.notify(this, R.string.empty_phone);
        }
        else if (Pattern.matches("^\\+\\d+$", number)) {
            // The spinner is dismissed at the top of handleMessage when any reply arrives,
            // including a GetAppToken reply.
            loadingDialog = new SpinnerPopUp(this);
            loadingDialog.show();

            Intent i = new Intent(this, NetService.class);
            String token = MobileCouponModule.getInstance().getPreferences().getTicketsAppToken();
            // Without a token, the SMS request is postponed; the GET_TOKEN branch calls sendCode
            // again once a token is stored.
            if (token == null) {
                // Request and process the ticket's application token
                nextAction = SEND_CODE;
                getAppToken();
            }
            else {
                // Reset the next requested state for the state machine
                nextAction = -1;

                // The version is passed as a string, and the token comes from the module's
                // preferences rather than from the prefs field.
                TokenRequest req = new TokenRequest(MobileCouponModule.getInstance()
                        .getPreferences().getServiceID(), MobileCouponModule.getInstance()
                        .getPreferences().getVersion() + "", number, token);
                i.putExtra("request_data", req);
                i.putExtra("request_type", NetService.SEND_CODE_REQUEST);

                // The handler reads the SEND_CODE reply back as a SendCodeResponseStatus under the
                // "response" key.
                i.putExtra("response_class", (Parcelable) SendCodeResponseStatus.Success);
                i.putExtra("resp_id", SEND_CODE);
                i.putExtra("response_handler", handler);
                startService(i);
            }

        } else {
            AlertUtils.notify(this, R.string.bad_phone_format);
            FlurryAgent.logEvent("Registration: Phone number format wrong");
        }
    }


    /**
     * Obtain the application token and process its reponse.
     */
    private void getAppToken() {
        Intent i = new Intent(this, NetService.class);

        // The token request is identified by the stored Android id, the platform, the app version
        // and English as the language.
        GetAppTokenRequest req = new GetAppTokenRequest(MobileCouponModule.getInstance()
                .getPreferences().getAndroidId(), Platform.Android, MobileCouponModule.getInstance().getPreferences().getVersion(), Language.EN);

        i.putExtra("request_data", req);
        i.putExtra("request_type", "GetAppToken");
        // The GET_TOKEN reply, like the GET_CODE reply, is read back as a plain string under
        // "response".
        i.putExtra("response_class_string", true);
        i.putExtra("resp_id", GET_TOKEN);
        i.putExtra("response_handler", handler);
        startService(i);
    }

    public void codeSent() {
        String phone = sanitizeNumber(phoneEditText.getText().toString());

        if (phone == null || phone.length() == 0) {
            AlertUtils.notify(this, R.string.check_code_no_phonenumber);
        }
        else {
            // Saving the phone here is what checkCode later sends, so the number checked is the
            // one the code was sent for.
            prefs.setPhone(phone);

            codeSent = true;
            ((Button) findViewById(R.id.screen_activation_btn))
                    .setText(getString(R.string.screen_activation_check_code_button_text));

            // With no token yet, GET_TOKEN calls codeSent() again once the token is stored; the
            // phone number and button text are set again then.
            String token = MobileCouponModule.getInstance().getPreferences().getTicketsAppToken();
            if (token == null) {
                // Request and process the ticket's application token
                nextAction = GET_CODE;
                getAppToken();
            }
            else {
                // Reset the next requested state for the state machine
                nextAction = -1;

                // In test mode, the server is asked for the access code itself and the GET_CODE
                // branch fills it in. Otherwise the field is filled with the last code saved by
                // checkCode, which may be empty.
                if (StaticResources.IS_TEST_MODE) {
                    Intent i = new Intent(this, NetService.class);

                    TokenRequest req = new TokenRequest(MobileCouponModule
                            .getInstance().getPreferences().getServiceID(), MobileCouponModule
                            .getInstance().getPreferences().getVersion() + "", phone, token);
                    i.putExtra("request_data", req);
                    i.putExtra("request_type", "GetAccessCodeForTEST");

                    i.putExtra("response_class_string", true);
                    i.putExtra("resp_id", GET_CODE);
                    i.putExtra("response_handler", handler);
                    startService(i);
                }
                else {
                    code.setText(prefs.getActivationCode());
                }

            }
        }
    }

    public void checkCode() {
        FlurryAgent.logEvent("Registration: Check Access Code clicked ");
        String codeStr = code.getText().toString();

        // check if the user didn't forget the activation code
        if (codeStr.length() == 0) {
            AlertUtils.notify(this, R.string.check_code_empty);
        } else {

            loadingDialog = new SpinnerPopUp(this);
            loadingDialog.show();

            // Saved before the request, so the code is kept even if a token has to be fetched
            // first.
            prefs.setActivationCode(codeStr);

            Intent i = new Intent(this, NetService.class);
            String token = MobileCouponModule.getInstance().getPreferences().getTicketsAppToken();
            if (token == null) {
                // Request and process the ticket's application token
                nextAction = CHECK_CODE;
                getAppToken();
            }
            else {
                // Reset the next requested state for the state machine
                nextAction = -1;

                // The phone number is taken from prefs, as saved by codeSent(), not from the text
                // field.
                CheckCodeRequest req = new CheckCodeRequest(MobileCouponModule
                        .getInstance().getPreferences().getServiceID(), MobileCouponModule
                        .getInstance().getPreferences().getVersion() + "", prefs.getPhone(),
                        token, codeStr);
                i.putExtra("request_data", req);
                i.putExtra("request_type", "CheckCode");

                i.putExtra("response_class", new CheckCodeResponse());
                i.putExtra("resp_id", CHECK_CODE);
                i.putExtra("response_handler", handler);
                startService(i);
            }
        }
    }

    /**
     * Normalizes user input to the international '+' form. It never returns null: a null or empty
     * input gives "", and only space characters are removed, not other separators.
     */
    private String sanitizeNumber(String number) {

        // Treat a missing number as empty.

        String sanitized = (number == null || number.length() == 0) ? "" : number;

        // Strip surrounding whitespace and all spaces.

        sanitized = sanitized.trim().replaceAll(" ", "");

        // Checked before the single-zero case so that "0041..." becomes "+41..." and not
        // "+41041...".
        if (sanitized.startsWith("00")) {

            // International 00 prefix becomes '+'.

            sanitized = sanitized.replaceFirst("00", "+");
        } else if (sanitized.startsWith("0")) {

            // A leading 0 is taken as a Swiss national number.

            sanitized = sanitized.replaceFirst("0", "+41");
        }

        return sanitized;
    }
}
