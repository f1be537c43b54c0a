/*
 * Shows a fast-scrolling, letter-grouped list of cities loaded from two parallel string-array
 * resources, and reports a tap through AreaItemClickListener. onCreate loads the names and their
 * index letters, builds AreaAdapter over them and attaches the click listener. The adapter reads
 * the dialog's selectedIndex to decide which row is checked. It also implements SectionIndexer, so
 * the list's fast-scroll index can jump to the first city of each letter.
 */
package com.soldaren.ringtone.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soldaren.ringtone.util.widget.IndexListView;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class AreaPickerDialog extends Dialog {

	static final String TAG = AreaPickerDialog.class.getSimpleName();
	IndexListView listView;
	Button cancelButton;
	Button confirmButton;
	String[] cityNames;
	/**
	 * Filled in onCreate. It must have at least as many entries as cityNames, since getView reads
	 * it at every name position.
	 */
	String[] cityAlphas;
	/**
	 * -1 means no row is checked. AreaItemClickListener sets it on a tap and resets it to -1
	 * before dismissing.
	 */
	int selectedIndex = -1;
	Context context;

	/**
	 * Receives the chosen city. Only the three-argument constructor sets it.
	 */
	Handler resultHandler;
	AreaAdapter areaAdapter;

	public AreaPickerDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AreaPickerDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		this.context = context;
		this.resultHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_change_area);

		cityNames = context.getResources().getStringArray(R.array.city_list);
		cityAlphas = context.getResources().getStringArray(R.array.city_list_alpha);

		areaAdapter = new AreaAdapter(context, cityNames, cityAlphas);
		listView = (IndexListView) this.findViewById(R.id.area_list);
		listView.setFastScrollEnabled(true);
		this.setCanceledOnTouchOutside(true);

		listView.setAdapter(areaAdapter);
		listView.setOnItemClickListener(new AreaItemClickListener(this));
	}
	
	private static class AreaViewHolder {
		TextView alphaText;
		CheckedTextView nameText;
	}

	class AreaAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater inflater;
		private String[] names;
		private String[] alphas;
		/**
		 * Maps each letter to its first index in alphas, used for section jumps.
		 */
		private HashMap<String, Integer> alphaPositions;
		private String[] sections;

		public AreaAdapter(Context context, String[] names, String[] alphas) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.names = names;
			this.alphas = alphas;
			this.alphaPositions = new HashMap<String, Integer>();
			// Only the first occurrence of a letter is stored, so it points at the first row of
			// each group. For example, alphas B, B, C gives B→0 and C→2.
			for (int i = 0; i < alphas.length; i++) {
				if (!alphaPositions.containsKey(alphas[i])) {
					alphaPositions.put(alphas[i], i);
				}
			}
			Set<String> sectionSet = alphaPositions.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionSet);
			// Sorting makes the section order independent of HashMap order. With the example
			// above, sections become B, C.
			Collections.sort(sectionList);
			this.sections = new String[sectionList.size()];
			sectionList.toArray(this.sections);
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			if(position < names.length)
				return names[position];
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AreaViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_area, null);
				viewHolder = new AreaViewHolder();
				viewHolder.alphaText = (TextView) convertView
						.findViewById(R.id.area_list_alpha);
				viewHolder.nameText = (CheckedTextView) convertView
						.findViewById(R.id.area_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AreaViewHolder) convertView.getTag();
			}

			// Set both ways because recycled rows keep their previous checked state.
			if (position == selectedIndex) {
				viewHolder.nameText.setChecked(true);
			} else {
				viewHolder.nameText.setChecked(false);
			}

			viewHolder.nameText.setText(names[position]);
			String currentStr = alphas[position];
			// A letter header shows only on the first row of each run. Position 0 compares against
			// a single space, so its header shows unless its letter is that space.
			String previousStr = (position - 1) >= 0 ? alphas[position - 1]
					: " ";
			if (!previousStr.equals(currentStr)) {
				viewHolder.alphaText.setVisibility(View.VISIBLE);
				viewHolder.alphaText.setText(currentStr);
			} else {
				viewHolder.alphaText.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// sectionIndex must fall inside sections. The result is the stored first row, so with
			// the example above, section 1 (C) returns 2.
			String section = sections[sectionIndex];
			return alphaPositions.get(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			String alpha = alphas[position];
			int length = sections.length;
			// Linear scan over the sections. A letter that is not found maps to section 0.
			for (int i = 0; i < length; i++) {
				if (sections[i].equals(alpha)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

	}
}
