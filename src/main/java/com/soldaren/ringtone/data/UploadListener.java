/*
 * Upload callbacks, each naming the RingData involved; progress also passes an int.
 */
package com.soldaren.ringtone.data;

public interface UploadListener {
    public void onUploadStart(RingData ringData);
    public void onUploadProgress(RingData ringData, int progress);
    public void onUploadSuccess(RingData ringData);
    public void onUploadFailure(RingData ringData);
}
