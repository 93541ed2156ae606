package com.zaldalor.shipping.photologging.photoLoggingResponse;

/**
 * What the photo logging control reports to its host about the record named by metaInfo.
 * imageLimitResult carries the activity's result code, or the control's limit code when the image
 * limit check did not pass.
 */
public class PhotoLoggingResponse extends ExtendedResponse {
    private final Object metaInfo;
    private final Integer imageLimitResult;

    public PhotoLoggingResponse(PhotoLoggingResponseType type, boolean success, Object metaInfo, String errorMessage, Integer imageLimitResult) {
        super(success, errorMessage);
        this.metaInfo = metaInfo;
        this.imageLimitResult = imageLimitResult;
    }

    public Object getMetaInfo() {
        return metaInfo;
    }

    public Integer getImageLimitResult() {
        return imageLimitResult;
    }
}
