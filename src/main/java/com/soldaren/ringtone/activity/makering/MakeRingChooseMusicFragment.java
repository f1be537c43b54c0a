/*
 * Queries the media store for music entries, keeps those whose file still exists, sorts them with
 * MakeRingSongComparator, and lists their names. The items list and the adapter's names share the
 * same order, so a click position indexes straight into items. The chosen song is loaded into the
 * shared WavDataProcess. On success the activity moves to song_edit; otherwise a toast says the
 * song is unsupported.
 */
package com.soldaren.ringtone.activity.makering;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.soldaren.ringtone.util.WavDataProcess;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 列出手机上的歌曲，按名称排序；选中一首后读入并进入截取页
 */
public class MakeRingChooseMusicFragment extends Fragment implements AdapterView.OnItemClickListener {
	static class MusicItem {
		String name;
		String path;
	}

	class MusicSorter {
		void sort(ArrayList<MusicItem> list) {
			// The comparator receives this sorter; the ordering rule lives in
			// MakeRingSongComparator.
			Collections.sort(list, new MakeRingSongComparator(this));
		}
	}

	/**
	 * Replaced in each onCreateView and kept in the adapter's order, because onItemClick uses the
	 * list position as an index here.
	 */
	private ArrayList<MusicItem> items = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_makering_choose_music, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_music);
		// Shown when no song survives the existence filter.
		listView.setEmptyView(view.findViewById(R.id.tv_music_empty));
		items = querySongs();
		new MusicSorter().sort(items);
		ArrayList<String> names = new ArrayList<>();
		for (MusicItem item : items) {
			names.add(item.name);
		}
		listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		return view;
	}

	private ArrayList<MusicItem> querySongs() {
		ArrayList<MusicItem> list = new ArrayList<>();
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MusicItem item = new MusicItem();
				// Column indexes follow the projection order: 0 is the title, 1 is the file path.
				item.name = cursor.getString(0);
				item.path = cursor.getString(1);
				// 媒体库里可能还有已删除的文件
				if (item.path != null && new File(item.path).exists())
					list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MusicItem item = items.get(position);
		// The load must succeed before switching, since the edit page works on the song held in
		// WavDataProcess.
		if (WavDataProcess.getInstance().loadSong(item.path, item.name)) {
			((MakeRingActivity) getActivity()).switchToStep(MakeRingActivity.MakeRingStep.song_edit);
		} else {
			Toast.makeText(getActivity(), R.string.makering_song_unsupported, Toast.LENGTH_LONG).show();
		}
	}
}
