/*
 * Takes a ring (extra "ringdata") and a list id ("listid") from its intent, and sends that ring to
 * a phone number. It works either as a gift to another number or, after toggling, as a free
 * exchange to the user's own number. The number can be typed in or picked from contacts; a picked
 * contact's phone numbers are looked up and offered in a choice dialog. Sending first validates
 * the number and shows progress. It then calls the SDK's sendMusicToMobile for an exchange or
 * orderRingToMdn for a gift, with a callback that receives this activity.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.videoringtone.R;

/**
 * 彩铃库中的铃声：赠送给好友，或免费兑换给自己（toggled），兑换成功返回 100
 */
public class GiveCailingActivity extends Activity implements View.OnClickListener {
    ProgressDialog progressDialog = null;
    RingData ring;
    String source;
    /**
     * Created on the main thread, so the progress runnables posted by showLoading and
     * dismissLoading run there even when called from another thread.
     */
    Handler handler = new Handler();
    EditText phoneInput;
    boolean toggled = false;
    private Button toggleButton;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_cailing);
        // The caller must supply "ringdata"; its name and artist are read a few lines below.
        ring = getIntent().getParcelableExtra("ringdata");
        source = getIntent().getStringExtra("listid");

        ((TextView) findViewById(R.id.give_cailing_ring_name)).setText(ring.name + " - " + ring.artist);
        phoneInput = (EditText) findViewById(R.id.give_cailing_phone_num);
        toggleButton = (Button) findViewById(R.id.give_cailing_toggle);
        toggleButton.setOnClickListener(new ToggleClickListener(this));
        sendButton = (Button) findViewById(R.id.buy_cailing);
        sendButton.setOnClickListener(this);
        findViewById(R.id.give_cailing_contacts).setOnClickListener(this);
        findViewById(R.id.give_cailing_finish).setOnClickListener(new FinishClickListener(this));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.give_cailing_contacts) {
            // Request code 1; onActivityResult treats any returned result as this contact pick.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
            return;
        }
        String phone = phoneInput.getText().toString();
        // Both modes validate; in exchange mode the field is prefilled with the device number but
        // can still be edited.
        if (!AppInfoUtils.isValidPhoneNumber(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        showLoading("请稍候...");
        // The toggled flag picks the SDK call, and each call gets a different callback type bound
        // to this activity.
        if (toggled) {
            ChinaMobileSdk.getInstance(this).sendMusicToMobile(phone, ring.cailingId, new ExchangeCallback(this));
        } else {
            ChinaMobileSdk.getInstance(this).orderRingToMdn(phone, ring.cailingId, new GiftActivityCallback(this));
        }
    }

    // 选中的联系人有几个号码，列出来让用户选一个
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the field unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked contact URI ends with the contact id, which selects every phone-number row
        // for that contact.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{data.getData().getLastPathSegment()}, null);
        if (cursor == null) {
            return;
        }
        // Sized from the cursor count, so the loop fills each slot once; a contact with no numbers
        // gives an empty array and no dialog.
        String[] numbers = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            numbers[i] = cursor.getString(0);
        }
        cursor.close();
        if (numbers.length > 0) {
            // NumberSelectListener receives the array so it can map the chosen index back to a
            // number.
            new AlertDialog.Builder(this).setTitle("选择号码").setItems(numbers, new NumberSelectListener(this, numbers)).show();
        }
    }

    // 免费兑换给自己
    void toggleOn() {
        toggled = true;
        toggleButton.setText("改为赠送好友");
        sendButton.setText("免费兑换");
        phoneInput.setHint("请输入您的手机号码");
        // Prefilled with the device's own number because an exchange goes to the user; toggleOff
        // clears it again.
        phoneInput.setText(AppInfoUtils.getPhoneNumber());
    }

    // 赠送给好友
    void toggleOff() {
        toggled = false;
        toggleButton.setText("改为免费兑换");
        sendButton.setText("赠送彩铃");
        phoneInput.setHint("请输入对方的手机号码");
        phoneInput.setText("");
    }

    void showLoading(String msg) {
        // The actual dialog work happens in ShowProgressRunnable on the handler's thread.
        handler.post(new ShowProgressRunnable(this, msg));
    }

    void dismissLoading() {
        handler.post(new DismissProgressRunnable(this));
    }
}
