/*
 * Kinds of photo logging action given to the PhotoLoggingResponse constructor.
 */
package com.zaldalor.shipping.photologging.photoLoggingResponse;

public enum PhotoLoggingResponseType {
    add_photo,
    add_photo_description
}
