package com.soldaren.ringtone.data;

/**
 * Wraps owner.saveToFile so the save can run on another thread.
 */
class RefreshRunnable implements Runnable
{
	private final UserRingMake owner;
	RefreshRunnable(UserRingMake owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.saveToFile();
	}
}
