/*
 * Builds the list of the user's collected rings and plays one when it is tapped. createView
 * inflates the layout, attaches a CollectRingListAdapter with single choice, and installs the
 * click listener. It must run before getRootView, which returns null until then. A tap marks the
 * row selected in the adapter, then plays the UserRingCollect singleton from that position through
 * the player service and redraws the list.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

public class UserCollectRingView
{
	private final static String TAG = "UserCollectRingView";

	public final static int REQUEST_LIMIT = 1000;

	private View rootView;
	private Activity activity;
	private ListView listView;
	private BaseAdapter adapter;

	public UserCollectRingView(Activity activity)
	{
		super();
		this.activity = activity;
	}	

	public void createView()
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.my_ringtone_like, null);
        this.listView = (ListView) rootView.findViewById(R.id.my_ringtone_like_list);
        
        this.adapter = new CollectRingListAdapter(activity);
        this.listView.setAdapter(this.adapter);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.listView.setOnItemClickListener(new ItemClickListener(true));
	}
	
	public View getRootView()
	{
		return this.rootView;
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * When true, the tapped row is recorded as selected in the adapter; createView always
		 * passes true.
		 */
		private boolean playOnClick = true;

		public ItemClickListener(boolean playOnClick)
		{
			super();
			this.playOnClick = playOnClick;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
		{
			AppLogger.verbose("UserCollectRingView","click MyRingtone Item.");
			AppLogger.verbose(TAG, "UserCollectRingViewSelect item, pos = " + pos);
			if(playOnClick)
			{
				CollectRingListAdapter adapter = (CollectRingListAdapter)parent.getAdapter();
				adapter.setSelectedPosition(pos);
			}
			
			// Without a player service the tap only logs a warning, and any selection made above
			// is kept.
			PlayerService player = PlayerManager.getInstance().getPlayerService(); 
			if (player != null)
			{
				player.play(UserRingCollect.getInstance(), pos);
				// This uses the view's own adapter field, because the local adapter declared above
				// ends with its if block.
				adapter.notifyDataSetChanged();
			}
			else
			{
				AppLogger.warn(TAG, "PlayerService is unavailable!");
			}
		}
	}
}
