/*
 * Dialog for uploading a made ring. It fills the ring name from the ring and the user name from
 * the saved user_upload_name preference. It wires ten category radio buttons, split across two
 * groups, to CategoryCheckedListener, the close button to CloseClickListener and the upload button
 * to UploadConfirmClickListener. Its package-private fields are shared with those listeners, which
 * read the edits and groups and write category.
 */
package com.soldaren.ringtone.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.UploadListener;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

/**
 * 铃声上传对话框
 */
public class RingUploadDialog extends Dialog {
    private final static String TAG = "RingUploadDialog";

    private EditText uploadNameEdit;
    EditText userNameEdit;
    RadioGroup categoryGroup1;
    RadioGroup categoryGroup2;
    private RadioButton[] categoryButtons = new RadioButton[10];
    private Button uploadButton;
    private ImageButton closeButton;

    /**
     * 0 means no category is picked yet; CategoryCheckedListener sets 1 to 6 or 31 to 34.
     */
    int category = 0;

    Context context;
    MakeRingData ring;

    public RingUploadDialog(Context context, int theme, RingData data, UploadListener listener) {
        super(context, theme);
        this.context = context;
        // data must be a MakeRingData, or the cast throws ClassCastException at construction.
        this.ring = (MakeRingData)data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_ring_upload);

        // An empty name is shown when no user name has been saved.
        String userName = PrefsHelper.getStringWithDefault(context, "user_upload_name", "");

        uploadNameEdit = (EditText) this.findViewById(R.id.et_upload_name);
        uploadNameEdit.setText(ring.name);
        userNameEdit = (EditText) this.findViewById(R.id.et_user_name);
        userNameEdit.setText(userName);

        // Lookups happen after setContentView because findViewById returns null before a layout is
        // set.
        categoryGroup1 = (RadioGroup) this.findViewById(R.id.group1);
        categoryGroup2 = (RadioGroup) this.findViewById(R.id.group2);
        categoryButtons[0] = (RadioButton) this.findViewById(R.id.liuxingjinqu);
        categoryButtons[1] = (RadioButton) this.findViewById(R.id.xinxiduanxi);
        categoryButtons[2] = (RadioButton) this.findViewById(R.id.yingshiguanggao);
        categoryButtons[3] = (RadioButton) this.findViewById(R.id.djwuqu);
        categoryButtons[4] = (RadioButton) this.findViewById(R.id.dongmanyouxi);
        categoryButtons[5] = (RadioButton) this.findViewById(R.id.gaoxiaolinglei);
        categoryButtons[6] = (RadioButton) this.findViewById(R.id.rihanchaoliu);
        categoryButtons[7] = (RadioButton) this.findViewById(R.id.chunyinyue);
        categoryButtons[8] = (RadioButton) this.findViewById(R.id.oumeiliuxing);
        categoryButtons[9] = (RadioButton) this.findViewById(R.id.yueyuliuxing);

        // Each of the ten buttons gets its own listener pointing back to this dialog; the bound 9
        // matches the array size of 10.
        for (int i = 0; i <= 9; i++) {
            categoryButtons[i].setOnCheckedChangeListener(new CategoryCheckedListener(this));
        }

        closeButton = (ImageButton) this.findViewById(R.id.upload_close);
        closeButton.setOnClickListener(new CloseClickListener(this));

        uploadButton = (Button) this.findViewById(R.id.btn_upload);

        uploadButton.setOnClickListener(new UploadConfirmClickListener(this));
    }
}
