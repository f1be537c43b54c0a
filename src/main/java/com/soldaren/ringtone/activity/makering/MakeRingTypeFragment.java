/*
 * First step of making a ring: inflates the type-choice layout without attaching it, and gives
 * each of its two buttons a listener built with this fragment, one for recording and one for
 * choosing a song.
 */
package com.soldaren.ringtone.activity.makering;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.videoringtone.R;

/**
 * 第一步：选择录音还是从歌曲中截取
 */
public class MakeRingTypeFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_makering_type, container, false);
		view.findViewById(R.id.btn_record_ring).setOnClickListener(new MakeRingRecordTypeClickListener(this));
		view.findViewById(R.id.btn_choose_song).setOnClickListener(new MakeRingChooseSongClickListener(this));
		return view;
	}
}
