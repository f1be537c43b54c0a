package com.soldaren.ringtone.data;

public interface RingListListener extends DataListener<RingDataSource> {
	public void getUrl();
    public void onProgress(int percent);
    public void onFinish();
}
