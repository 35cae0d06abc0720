package hu.priviren.base.communication.model;

/**
 * Contains data of audio stream
 */
public class AudioStreamModel {

    /**
     * Url of the stream. Or it may be null if any exception occurred.
     */
    private String streamUrl;

    /**
     * Length of the audio stream in milliseconds
     */
    private long lengthInMilliSec;

    /**
     * Error may occur
     */
    private String error;

    /**
     * Leaves streamUrl and error null and the length 0.
     */
    public AudioStreamModel() {
    }

    public AudioStreamModel(final String streamUrl, final long lengthinMilliSec) {
        this.streamUrl = streamUrl;
        this.lengthInMilliSec = lengthinMilliSec;
    }

    /**
     * Sets the stream url
     *
     * @param streamUrl url of the stream
     */
    public void setStreamUrl(final String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Gets the stream url
     *
     * @return the stream url
     */
    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Sets the length of the audio stream in milliseconds
     *
     * @param lengthInMilliSec length of the audio stream in milliseconds
     */
    public void setLengthInMilliSec(final int lengthInMilliSec) {
        // This setter takes an int while the field is a long. Lengths above Integer.MAX_VALUE ms,
        // about 24.8 days, can only come through the constructor.
        this.lengthInMilliSec = lengthInMilliSec;
    }

    /**
     * Gets the length of the audio stream in milliseconds
     *
     * @return the length of the audio stream in milliseconds
     */
    public long getLengthInMilliSec() {
        return lengthInMilliSec;
    }

    /**
     * Gets the thrown error
     *
     * @return the thrown error
     */
    public String getError() {
        return error;
    }

    /**
     * Sets the thrown error
     *
     * @param error the thrown error
     */
    public void setError(final String error) {
        this.error = error;
    }
}
