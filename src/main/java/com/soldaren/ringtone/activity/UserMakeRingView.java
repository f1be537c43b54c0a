/*
 * Builds the list of rings the user has made and plays one when it is tapped. createView inflates
 * the layout, attaches a MyRingMakeAdapter with single choice, and installs the click listener. It
 * must run before getRootView returns anything but null. A tap always marks the row selected, then
 * plays the UserRingMake singleton from that position through the player service and redraws the
 * list.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

public class UserMakeRingView
{
	private final static String TAG = "UserMakeRingView";
	private View rootView;
	
	private Activity activity;
	private ListView   listView;
	private BaseAdapter adapter;
	
	public UserMakeRingView(Activity activity)
	{
		super();
		this.activity = activity;
	}
	
	public void createView()
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.my_ringtone_make, null);
        this.listView = (ListView) rootView.findViewById(R.id.my_ringtone_make_list);
        this.adapter = new MyRingMakeAdapter(activity);
        this.listView.setAdapter(this.adapter);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.listView.setOnItemClickListener(new ItemClickListener());
	}
	
	public View getRootView()
	{
		return this.rootView;
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			AppLogger.verbose("UserMakeRingView","click MyRingtone Item.");
			AppLogger.verbose(TAG, "UserMakeRingViewSelect item, pos = " + pos);
			
			MyRingMakeAdapter adapter = (MyRingMakeAdapter)parent.getAdapter();
			adapter.setSelectedPosition(pos);
			
			// Without a player service the tap only logs a warning, and the row stays selected in
			// the adapter.
			PlayerService player = PlayerManager.getInstance().getPlayerService();
			if (player != null)
			{
				player.play(UserRingMake.getInstance(), pos);
				// This is the same adapter as the one cast above, reached here through the outer
				// field.
				UserMakeRingView.this.adapter.notifyDataSetChanged();
			}
			else
			{
				AppLogger.warn(TAG, "PlayerService is unavailable!");
			}
		}
	}
}
