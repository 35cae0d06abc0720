/*
 * Lists fifteen app functions, each with a fixed integer code from 0 to 14 that matches its place
 * in the list, read back through getValue.
 */
package hu.priviren.gaan.role;

public enum FunctionEnum {
    OFFLINE(0),
    ONDEMAND_PLAYBACK(1),

    CREATE_PLAYLIST(2),
    CREATE_RADIO(3),
    FAVORITE_ARTIST(4),
    FAVOURITE_ALBUM(5),
    FAVORITE_RADIO(6),
    ALBUM_SEARCH(7),
    TRACK_SEARCH(8),
    ARTIST_SEARCH(9),
    LIKE_BAN(10),
    ARTIST_GENRE_RADIO(11),

    FEATURED_PLAYLIST_PLAYBACK(12),
    FEATURED_RADIO_PLAYBACK(13),
    MYMUSIC_ACCESS(14);

    private int value;

    FunctionEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
