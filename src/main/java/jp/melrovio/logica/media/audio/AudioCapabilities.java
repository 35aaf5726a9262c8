/*
 * Holds a set of encoding constants and a maximum channel count as a value object: equals compares
 * the arrays element by element plus the counts, and hashCode and toString read the same two
 * fields, so equal instances hash alike.
 */
package jp.melrovio.logica.media.audio;

import android.annotation.TargetApi;

import java.util.Arrays;

/**
 * Represents the set of audio formats that a device is capable of playing.
 */
@TargetApi(21)
public final class AudioCapabilities {
    private int[] supportedEncodings;
    private int maxChannelCount;

    public AudioCapabilities() {
    }

    public boolean equals(Object other) {
        boolean result;
        if(this == other) {
            result = true;
        } else if(!(other instanceof AudioCapabilities)) {
            result = false;
        } else {
            AudioCapabilities that = (AudioCapabilities)other;
            if(Arrays.equals(this.supportedEncodings, that.supportedEncodings) && this.maxChannelCount == that.maxChannelCount) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public int hashCode() {
        // Arrays.hashCode gives 0 for a null array, so a fresh instance hashes to 0; encodings {2}
        // hash to 33, giving 33*31 plus the count.
        return this.maxChannelCount + Arrays.hashCode(this.supportedEncodings) * 31;
    }

    public String toString() {
        return "AudioCapabilities[maxChannelCount=" + this.maxChannelCount + ", supportedEncodings=" + Arrays.toString(this.supportedEncodings) + "]";
    }
}
