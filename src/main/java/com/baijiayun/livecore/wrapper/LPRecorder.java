package com.baijiayun.livecore.wrapper;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;

import io.reactivex.Observable;

/**
 * The local publisher of audio and video: what is attached goes out while publishing.
 */
public interface LPRecorder {

    LPConstants.LPResolutionType getVideoDefinition();

    LPConstants.LPResolutionType getMaxVideoDefinition();

    /** Null when set; an error above the maximum. */
    LPError setCaptureVideoDefinition(LPConstants.LPResolutionType definition);

    void setPreview(LPCameraView cameraView);

    void publish();

    void stopPublishing();

    boolean isPublishing();

    void attachVideo();

    void detachVideo();

    void attachAudio();

    void detachAudio();

    void attachAVideo();

    boolean isVideoAttached();

    boolean isAudioAttached();

    void switchCamera();

    void openBeautyFilter();

    /** Whether the camera is published, on each change. */
    Observable<Boolean> getObservableOfCameraOn();
}
