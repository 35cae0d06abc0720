/*
 * Selects which opinion endpoint OpinionsCall posts to; the value is echoed to its listener.
 */
package hu.priviren.base.communication.withtoken;

public enum OpinionType {
    ARTIST_OPINION,
    ALBUM_OPINION,
    TRACK_OPINION,
    GENRE_OPINION,
    MOOD_OPINION
}
