/*
 * A dialog for logging in by phone number and SMS verification code. onCreate wires the close,
 * login and get-code buttons to their listeners and registers an SMS observer that copies a
 * six-digit code from a new unread message into the code field; the dismiss listener removes that
 * observer. Listeners call showProgress, dismissProgress and showToast, which post runnables to
 * the shared handler, so every change to progressDialog happens on the handler's thread in the
 * order requested.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.videoringtone.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNoLoginAuthDialog extends Dialog {
    private static final String LOG_TAG = "PhoneNoLoginAuthActivity";
    EditText phoneEdit;
    EditText codeEdit;
    private ImageButton closeButton;
    private Button loginButton;
    private ImageButton getCodeButton;
    private TextView titleView;
    /**
     * Kept in a field so DialogDismissListener can unregister the same instance that onCreate
     * registered.
     */
    ContentObserver smsObserver;
    /**
     * Null means no spinner is showing. The show runnable creates one only while this is null, and
     * the dismiss runnable sets it back to null.
     */
    ProgressDialog progressDialog = null;
    Context context;
    /**
     * Supplied by the caller. It runs the progress and toast runnables, receives the login result
     * messages from LoginVerifyCallback and dispatches the SMS observer's callbacks.
     */
    Handler handler;
    private String extraText;

    public PhoneNoLoginAuthDialog(Context context, int themeResId, Handler handler, String extraText) {
        super(context, themeResId);
        this.context = context;
        this.handler = handler;
        this.extraText = extraText;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.verbose(LOG_TAG, "onCreate");
        setContentView(R.layout.dialog_phone_no_login);

        // Registered before the observer is added, so every way of closing the dialog unregisters
        // the observer that is added at the end of this method.
        this.setOnDismissListener(new DialogDismissListener(this));

        phoneEdit = (EditText) findViewById(R.id.et_phone_no);
        // The phone field is pre-filled only when a non-empty number is available; otherwise the
        // user types it.
        String phoneNumber = AppInfoUtils.getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
        codeEdit = (EditText) findViewById(R.id.et_phone_code);

        closeButton = (ImageButton) findViewById(R.id.btn_phone_login_close);
        closeButton.setOnClickListener(new PhoneLoginCloseListener(this));
        loginButton = (Button) findViewById(R.id.btn_phone_no_login);
        loginButton.setOnClickListener(new PhoneLoginClickListener(this));
        getCodeButton = (ImageButton) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(new GetCodeClickListener(this));
        smsObserver = new SmsCodeObserver(context, handler, codeEdit);
        // Passing true also watches descendant URIs, so a message inserted under the inbox
        // triggers onChange.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    void showProgress(String message) {
        handler.post(new ShowLoginProgressRunnable(this, message));
    }

    void dismissProgress() {
        handler.post(new DismissLoginProgressRunnable(this));
    }

    void showToast(String toast) {
        handler.post(new LoginToastRunnable(this, toast));
    }

    /**
     * On any SMS change it reads the newest unread message from one fixed sender and copies the
     * first six-digit run in it into the code field.
     */
    public class SmsCodeObserver extends ContentObserver {
        public static final String INBOX_URI = "content://sms/inbox";
        private Context context = null;
        private String code = "";
        private EditText codeEdit = null;

        public SmsCodeObserver(Context context, Handler handler, EditText codeEdit) {
            super(handler);
            this.context = context;
            this.codeEdit = codeEdit;
        }

        public SmsCodeObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Only unread rows from that address are selected, newest first, so the first row is
            // the latest candidate.
            Cursor cursor = context.getContentResolver().query(Uri.parse(INBOX_URI), new String[]{"_id", "address", "body", "read", "date"}, "address=? and read=?", new String[]{"10658830", "0"}, "date desc");
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    // 通过列索引获取短信内容
                    String smsBody = cursor.getString(cursor.getColumnIndex("body"));
                    AppLogger.verbose(LOG_TAG, "smsbody:" + smsBody);
                    // find takes the first run of six digits: for a body "code 482913 valid" it
                    // yields 482913, and for a longer number such as 12345678 it yields 123456.
                    Matcher matcher = Pattern.compile("[0-9]{6}").matcher(smsBody);
                    if (matcher.find()) {
                        code = matcher.group(0);
                        codeEdit.setText(code);
                        // Places the cursor after the inserted code so further typing appends to
                        // it.
                        codeEdit.setSelection(codeEdit.getText().toString().trim().length());
                    }
                }
                cursor.close();
            }
        }
    }
}
