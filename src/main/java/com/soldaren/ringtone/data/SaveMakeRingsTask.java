/*
 * Holds a single UserRingMake, so each run repeats saveToFile on the same owner.
 */
package com.soldaren.ringtone.data;

/**
 * Wraps owner.saveToFile so the save can run on another thread.
 */
class SaveMakeRingsTask implements Runnable
{
	private final UserRingMake owner;
	SaveMakeRingsTask(UserRingMake owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.saveToFile();
	}
}
