/*
 * Runs ring making as a sequence of fragment steps in one container, with currentStep tracking the
 * current one. switchToStep clears the back stack except when entering song_edit, creates that
 * step's fragment, and replaces the content. Both record_edit and song_edit use
 * MakeRingRecordFragment, which reads currentStep in its onCreate to tell them apart, so
 * currentStep is set before the commit. The on-screen back button and the system back key both go
 * through onBackClick. onDestroy releases the shared WavDataProcess and AudioRecorder singletons.
 */
package com.soldaren.ringtone.activity.makering;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.soldaren.ringtone.player.AudioRecorder;
import com.soldaren.ringtone.util.WavDataProcess;
import com.soldaren.videoringtone.R;

/**
 * 制作铃声：选择方式 → 录音或选歌截取 → 保存，每一步是一个fragment。
 */
public class MakeRingActivity extends FragmentActivity {
	/**
	 * The steps follow the flow: choose_type starts it and save ends it.
	 */
	public enum MakeRingStep {
		choose_type, choose_song, record_edit, song_edit, save
	}

	MakeRingStep currentStep;
	/** 录音和截取歌曲共用的编辑页 */
	Fragment editFragment;
	private MakeRingSaveFragment saveFragment;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_makering);
		findViewById(R.id.btn_makering_back).setOnClickListener(new MakeRingBackClickListener(this));
		getSupportFragmentManager().addOnBackStackChangedListener(new MakeRingBackStackListener(this));
		switchToStep(MakeRingStep.choose_type);
	}

	/**
	 * 换到某一步。只有截取歌曲这一步进回退栈，放弃编辑时退回到选歌。
	 */
	public void switchToStep(MakeRingStep step) {
		FragmentManager manager = getSupportFragmentManager();
		if (!step.equals(MakeRingStep.song_edit)) {
			// Popping inclusively with a null name empties the whole stack at once, before the new
			// replace, so no stale song_edit entry stays behind.
			manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		Fragment fragment;
		if (step.equals(MakeRingStep.choose_type)) {
			fragment = new MakeRingTypeFragment();
		} else if (step.equals(MakeRingStep.choose_song)) {
			fragment = new MakeRingChooseMusicFragment();
		} else if (step.equals(MakeRingStep.save)) {
			saveFragment = new MakeRingSaveFragment();
			fragment = saveFragment;
		} else {
			editFragment = new MakeRingRecordFragment();
			fragment = editFragment;
		}
		currentStep = step;
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.makering_content, fragment);
		if (step.equals(MakeRingStep.song_edit)) {
			// Only song_edit goes on the stack, so popping it brings back the choose-song fragment
			// underneath.
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * 返回：编辑中先确认放弃，保存页未保存时确认重新制作，其余退一步或退出。
	 */
	public void onBackClick() {
		// Either editing step asks before discarding; MakeRingDiscardDialogListener decides what
		// follows.
		if (currentStep.equals(MakeRingStep.record_edit) || currentStep.equals(MakeRingStep.song_edit)) {
			new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.makering_discard_edit)
					.setPositiveButton(R.string.ok, new MakeRingDiscardDialogListener(this))
					.setNegativeButton(R.string.cancel, new MakeRingNoOpDialogListener(this)).show();
		} else if (currentStep.equals(MakeRingStep.save) && !saveFragment.isSaved()) {
			new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.makering_discard_save)
					.setPositiveButton(R.string.ok, new MakeRingChooseTypeDialogListener(this))
					.setNegativeButton(R.string.cancel, new MakeRingCancelDialogListener(this)).show();
		} else if (currentStep.equals(MakeRingStep.choose_song)) {
			switchToStep(MakeRingStep.choose_type);
		} else {
			// Reached from choose_type, or from save once the ring has been saved.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Sending system back here means the default back handling never pops the fragment stack
		// on its own.
		onBackClick();
	}

	/**
	 * 查看我制作的铃声：主界面收到100后切到"我的铃声"的制作页
	 */
	public void showSavedRings() {
		setResult(100);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 上传前去登录，回来后打开上传对话框
		if (requestCode == 777 && saveFragment != null) {
			saveFragment.showResultDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// These singletons outlive the fragments; the record fragment releases the recorder only
		// if it is still recording.
		WavDataProcess.getInstance().release();
		AudioRecorder.getInstance().release();
		super.onDestroy();
	}
}
