/*
 * Final step of ring making: the user names the ring, and Save builds a target file path and hands
 * it, along with a SaveHandler, to the shared WavDataProcess. Messages 1 to 4 on that handler show
 * a spinner, update progress, finish or fail the save. On finish the layout switches to result
 * mode and a MakeRingData record is built, added to UserRingMake and reported. The typed name and
 * path are stored by the click and read back when the finish message arrives. The resulting
 * ringData is then used by the upload, set-current and result-dialog paths.
 */
package com.soldaren.ringtone.activity.makering;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.activity.RingUploadDialog;
import com.soldaren.ringtone.activity.SetRingDialog;
import com.soldaren.ringtone.activity.UserCenterActivity;
import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.WavDataProcess;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.util.HashMap;

public class MakeRingSaveFragment extends Fragment {
	private static final String TAG = "MakeRingSaveFragment";
	/**
	 * Created in onCreateView and passed to WavDataProcess.save; SaveHandler reads its messages as
	 * 1 started, 2 progress, 3 finished, 4 failed.
	 */
	private SaveHandler handler;

	/**
	 * Set by the Save click and read again when message 3 builds the ring record.
	 */
	private String ringFilePath;

	private EditText ringNameEdit;
	private Button saveButton;
	private Button lookButton;
	private Button uploadButton;
	private Button remakeButton;
	private Button setCurrentButton;
	private TextView instructionText;

	private String ringName;
	/**
	 * Null until a save finishes; upload, set-current and showResultDialog use it afterwards.
	 */
	private MakeRingData ringData;
	private ProgressDialog progressDialog;
	/**
	 * Becomes true only on message 3; each new view creation resets it to false.
	 */
	public boolean saved;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(
				R.layout.fragment_makering_save, null);
		this.ringNameEdit = (EditText) view
				.findViewById(R.id.et_save_ring_name);
		// Make type 0 is a recording, which saves as mp3 and reports RECORD_RING_SAVE; any other
		// type edits an existing song, whose ring name pre-fills the field.
		if (WavDataProcess.getInstance().getMakeType() != 0) {
			AppLogger.debug(TAG,
					"set ring name:" + WavDataProcess.getInstance().getRingName());
			this.ringNameEdit.setText(WavDataProcess.getInstance().getRingName());
		}
		this.instructionText = (TextView) view
				.findViewById(R.id.tv_save_instraction);
		SaveClickListener clickListener = new SaveClickListener();
		this.saveButton = (Button) view.findViewById(R.id.btn_save);
		this.saveButton.setOnClickListener(clickListener);
		this.lookButton = (Button) view.findViewById(R.id.btn_look);
		this.lookButton.setOnClickListener(clickListener);
		this.uploadButton = (Button) view.findViewById(R.id.btn_upload);
		this.uploadButton.setOnClickListener(clickListener);
		this.remakeButton = (Button) view.findViewById(R.id.btn_remake);
		this.remakeButton.setOnClickListener(clickListener);
		this.setCurrentButton = (Button) view.findViewById(R.id.btn_set_current);
		this.setCurrentButton.setOnClickListener(clickListener);
		// Each view creation gets a new handler; onDestroy clears its pending messages.
		this.handler = new SaveHandler();
		this.saved = false;
		return view;
	}

	public boolean isSaved() {
		return this.saved;
	}

	/**
	 * Does nothing until a save has finished and set ringData.
	 */
	public void showResultDialog() {
		if (this.ringData != null) {
			new RingUploadDialog(
					getActivity(), R.style.DuoDuoDialog, this.ringData, null).show();
		}
	}

	@Override
	public void onStart() {
		// Re-applies the ring name on every start, but only for make type 1, while onCreateView
		// does it for any non-zero type.
		if (WavDataProcess.getInstance().getMakeType() == 1) {
			AppLogger.debug(TAG,
					"set ring name:" + WavDataProcess.getInstance().getRingName());
			this.ringNameEdit.setText(WavDataProcess.getInstance().getRingName());
		}
		super.onStart();
	}

	/**
	 * Every button except Save calls this first, and so do the finish and failure messages.
	 */
	private void stopAudio() {
		WavDataProcess.getInstance().release();
		AudioRecorder.getInstance().release();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none reaches the views after destruction; the handler is null
		// if no view was ever created.
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the creating thread, here the one
	 * running onCreateView, so all cases below may touch views.
	 */
	class SaveHandler extends Handler {
		
		private SaveHandler() {
			
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: // saving started
				// A dialog is created only while none exists.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.savering));
					progressDialog.setIndeterminate(false);
					// The back key cannot dismiss it, so the only way out is Cancel, which calls
					// cancelSave through SaveCancelDialogListener.
					progressDialog.setCancelable(false);
					progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
							getResources().getString(R.string.cancel),
							new SaveCancelDialogListener(this));
					progressDialog.show();
				}
				break;

			case 2: // saving progress
				if (progressDialog != null) {
					// msg.obj must be an Integer; unboxing fails on null or another type.
					progressDialog.setProgress((Integer) msg.obj);
				}
				break;

			case 3: // saving finished

				if (progressDialog != null) {
					progressDialog.cancel();
				}

				// Switches from entry mode to result mode: the name field and Save hide, and the
				// four follow-up buttons show.
				ringNameEdit.setVisibility(View.GONE);
				instructionText.setText(R.string.save_ring_success);
				saveButton.setVisibility(View.GONE);
				remakeButton.setVisibility(View.VISIBLE);
				lookButton.setVisibility(View.VISIBLE);
				uploadButton.setVisibility(View.VISIBLE);
				setCurrentButton.setVisibility(View.VISIBLE);
				saved = true;

				// The record takes the typed name, the target path, and the processor's duration
				// and make type; artist stays empty.
				ringData = new MakeRingData();
				ringData.artist = "";
				ringData.name = ringName;
				// Divides the duration by 1000, treating it as milliseconds; for example, 30000
				// gives 30.
				ringData.duration = WavDataProcess.getInstance().getRingDuration() / 1000;
				ringData.filePath = ringFilePath;
				Time time = new Time();
				time.setToNow();
				// Stamps the save time to the minute, in the device's local time zone.
				ringData.makeDate = time.format("%Y-%m-%d %H:%M");
				ringData.makeType = WavDataProcess.getInstance().getMakeType();
				UserRingMake.getInstance().addRing(ringData);

				// add log
				HashMap<String, String> map = new HashMap<String, String>();
				// The map stays empty; only the event name, plus the duration, tells recordings
				// (type 0) apart from edits.
				if (WavDataProcess.getInstance().getMakeType() == 0) {
					/**
					 * add log
					 * 1.制作铃声-录制铃声总数 统计录制铃声保存的数目
					 * 
					 */
					AppInfoUtils.reportEventWithDuration(
							getActivity(),
							"RECORD_RING_SAVE", map, ringData.duration);
					
				} else {
					/**
					 * add log
					 * 1.编辑铃声-编辑铃声总数 统计通过已有音乐提取铃声的保存的数目
					 * 
					 */
					AppInfoUtils.reportEventWithDuration(
							getActivity(),
							"EDIT_RING_SAVE", map, ringData.duration);
				}
				
				// Audio is released only after the record has read the duration and make type from
				// the processor.
				stopAudio();
				break;

			case 4: // saving failed

				if (progressDialog != null) {
					progressDialog.cancel();
				}
				// msg.obj must be the error text, shown in a long toast; the entry view is left
				// unchanged.
				stopAudio();
				String errorMsg = (String) msg.obj;
				Toast.makeText(getActivity(), errorMsg,
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			// The base Handler also receives every message afterwards.
			super.handleMessage(msg);
		}
	}

	private class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_save) {// 保存按钮点击事件
				// Hides the keyboard before the name is checked.
				InputMethodManager manager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				ringName = ringNameEdit.getText().toString();
				// An empty name shows a prompt and returns without saving.
				if (ringName == null || ringName.equals("")) {
					Toast.makeText(getActivity(), R.string.input_ring_name,
							Toast.LENGTH_LONG).show();
					return;
				}
				// A recording saves as mp3; an edit keeps its source's extension, so name ring1
				// with a source ending in .m4a gives the RECORDINGS directory path plus ring1.m4a.
				// That path is joined straight to the name, so it must end in a separator.
				if (WavDataProcess.getInstance().getMakeType() == 0) {
					ringFilePath = AppDirManager
							.getDirPath(AppDirManager.DirType.RECORDINGS) + ringName
							+ "." + "mp3";
				} else {
					String extension = FileUtils.getExtension(WavDataProcess
							.getInstance().getSourcePath());
					ringFilePath = AppDirManager
							.getDirPath(AppDirManager.DirType.RECORDINGS) + ringName + "."
							+ extension;
				}
				// An existing file is never overwritten; the user is asked for another name.
				if (new File(ringFilePath).exists()) {
					Toast.makeText(getActivity(), R.string.change_ring_name,
							Toast.LENGTH_LONG).show();
					return;
				}
				// The handler passed here is the one whose messages drive the progress dialog and
				// the result view.
				WavDataProcess.getInstance().save(ringFilePath, handler);
			} else if (view.getId() == R.id.btn_look) {

				// Releases audio, then has the activity show the list of saved rings.
				stopAudio();

				((MakeRingActivity) getActivity()).showSavedRings();

			} else if (view.getId() == R.id.btn_upload) {// 上传按钮点击事件

				stopAudio();
				/**
				 * add log
				 * 1.制作铃声-点击上传铃声次数
				 */
				com.umeng.a.f.b(getActivity(), "USER_CLICK_UPLOAD");
				// An empty user_uid preference sends the user to UserCenterActivity with request
				// code 777; otherwise the upload dialog opens, once a ring has been saved.
				final String userUid = PrefsHelper.getStringWithDefault(getActivity(), "user_uid", "");
				if (userUid.equals("")) {
					Intent intent = new Intent(getActivity(), UserCenterActivity.class);
					getActivity().startActivityForResult(intent, 777);
				} else if (ringData != null) {
					new RingUploadDialog(getActivity(), R.style.DuoDuoDialog,
							ringData, null).show();
				}
			} else if (view.getId() == R.id.btn_remake) {// 制作按钮点击事件
				// Starts another ring by returning the activity to the type step.
				stopAudio();
				((MakeRingActivity) getActivity()).switchToStep(MakeRingActivity.MakeRingStep.choose_type);
			} else if (view.getId() == R.id.btn_set_current) {// 设置当前铃声按钮点击事件
				// Opens the set-ringtone dialog for the saved ring, tagged with the source
				// user_make_ring.
				stopAudio();
				new SetRingDialog(getActivity(), R.style.DuoDuoDialog, ringData, "user_make_ring").show();
			}
		}
	}
}
