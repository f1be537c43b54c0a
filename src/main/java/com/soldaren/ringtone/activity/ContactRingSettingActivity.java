/*
 * Lets the user apply the ring from the "ringdata" extra to chosen contacts. The list shows every
 * contact from ContactRingtoneManager with a check box, its current ring, and controls to switch
 * the contact back to the default ring or undo that. The activity holds the shared state,
 * ringSettings and checkedStates, which row listeners receive through this activity or the adapter
 * along with the contact id. saveContactRings first requests the ring, then hands ringSettings,
 * the ring and the "listid" extra to RingSetter.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.ContactRingtoneInfo;
import com.soldaren.ringtone.util.ContactRingtoneManager;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置联系人铃声：勾选的联系人设为这首铃声，"恢复默认"的联系人改回默认铃声，确定后保存。
 */
public class ContactRingSettingActivity extends Activity {
	/**
	 * Contact id to 1 (set this ring) or 0 (back to the default); contacts without a key are left
	 * as they are.
	 */
	HashMap<String, Integer> ringSettings = new HashMap<String, Integer>();
	/**
	 * Holds one flag per contact, indexed like contacts. getView reads it to restore a recycled
	 * row's check box.
	 */
	boolean[] checkedStates;
	private RingData ringData;
	private String listId;
	private ArrayList<ContactRingtoneInfo> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_ring_setting);
		// The intent must carry "ringdata"; the title line below reads ringData.name.
		ringData = getIntent().getParcelableExtra("ringdata");
		listId = getIntent().getStringExtra("listid");

		// The context is set before getInstance is called, and the application context is passed
		// rather than this activity.
		ContactRingtoneManager.setContext(getApplicationContext());
		contacts = ContactRingtoneManager.getInstance().getContactRingtones();
		// The contact list is read once here, so checkedStates, the adapter's rowValues and the
		// list positions stay the same length and aligned.
		checkedStates = new boolean[contacts.size()];

		((TextView) findViewById(R.id.contact_ring_title)).setText(getString(R.string.set_ring_contact) + "：" + ringData.name);
		ListView listView = (ListView) findViewById(R.id.contact_ring_list);
		listView.setAdapter(new ContactRingAdapter());
		listView.setOnItemClickListener(new ContactItemToggleListener(this));
		findViewById(R.id.contact_ring_ok).setOnClickListener(new ContactConfirmClickListener(this));
		findViewById(R.id.contact_ring_cancel).setOnClickListener(new ContactCancelClickListener(this));
		findViewById(R.id.contact_ring_close).setOnClickListener(new ContactDismissClickListener(this));
	}

	/**
	 * Requests the ring through SetRingOkListener first, then passes the contact choices, the ring
	 * and listId to RingSetter.
	 */
	void saveContactRings() {
		SetRingOkListener.requestRing(this, ringData);
		RingSetter.getInstance(this).setRingForContacts(ringSettings, ringData, listId);
	}

	class ContactRingAdapter extends BaseAdapter {
		/**
		 * Exposes the outer activity to listeners that are given this adapter.
		 */
		final ContactRingSettingActivity activity = ContactRingSettingActivity.this;
		/**
		 * One per row: "user_set" is "1" once the row was reset to the default ring.
		 */
		private ContentValues[] rowValues = new ContentValues[contacts.size()];

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_contact_ring, null);
				holder = new ContactViewHolder();
				holder.ringText = (TextView) convertView.findViewById(R.id.contact_item_ring);
				holder.resetIcon = convertView.findViewById(R.id.contact_item_reset);
				holder.defaultIcon = convertView.findViewById(R.id.contact_item_default);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			// Values are created the first time a row is bound and kept for that position, so a
			// reset survives scrolling. The same object goes to the row's listeners, which can
			// change it.
			if (rowValues[position] == null) {
				rowValues[position] = new ContentValues();
			}
			ContentValues values = rowValues[position];
			ContactRingtoneInfo info = contacts.get(position);
			// A row counts as reset only when user_set is the string "1"; a fresh, empty
			// ContentValues gives null here and so false.
			boolean reset = "1".equals(values.getAsString("user_set"));

			((TextView) convertView.findViewById(R.id.contact_item_name)).setText(info.name);
			holder.ringText.setText(reset ? getString(R.string.default_ring) : info.ringtoneTitle);
			// only a contact with its own ring can go back to the default, and undo that
			holder.resetIcon.setVisibility(reset || info.isDefaultRingtone ? View.INVISIBLE : View.VISIBLE);
			// A contact with its own ring that has not been reset shows the reset icon only. After
			// a reset it shows the default icon only. A contact already on the default ring shows
			// neither.
			holder.defaultIcon.setVisibility(reset ? View.VISIBLE : View.INVISIBLE);
			// New listeners are attached on every bind because a recycled view may now show a
			// different contact.
			holder.resetIcon.setOnClickListener(new ContactResetClickListener(this, info.contactId, values, holder));
			holder.defaultIcon.setOnClickListener(new ContactUnsetClickListener(this, info.contactId, holder, info.ringtoneTitle, values));

			// the listener goes on after the state, so binding a row changes no setting
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.contact_item_check);
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(checkedStates[position]);
			checkBox.setOnCheckedChangeListener(new ContactCheckChangeListener(this, info.contactId, position));
			return convertView;
		}
	}

	/**
	 * Caches the ring text and the two icons once per inflated view; the name text and check box
	 * are looked up on every bind.
	 */
	static class ContactViewHolder {
		TextView ringText;
		View resetIcon;
		View defaultIcon;
	}
}
