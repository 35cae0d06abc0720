/*
 * Holds the user's favourite albums, artists, radios and tracks in four lists shared through the
 * one instance from getInstance. Setters store the caller's list reference and getters hand the
 * same reference back, so a change made through either side shows up on the other. The clear
 * methods empty the held lists in place instead of dropping them, which also empties any list a
 * caller still holds, and they skip lists that are null.
 */
package hu.priviren.gaan.repo;

import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.TrackModel;

import java.util.ArrayList;

public class FavouriteRepo {
    private static FavouriteRepo instance = null;
    private ArrayList<AlbumModel> albumList;
    private ArrayList<ArtistModel> artistList;
    private ArrayList<MoodItemModel> radioList;
    private ArrayList<TrackModel> trackList;

    /**
     * The first call creates the instance. Locking on the class keeps two threads from each
     * creating one.
     */
    public static synchronized FavouriteRepo getInstance() {
        if (instance == null) {
            instance = new FavouriteRepo();
        }
        return instance;
    }

    /**
     * Returns null until the matching setter has been called.
     */
    public synchronized ArrayList<AlbumModel> getAlbumList() {
        return albumList;
    }

    public synchronized void setAlbumList(ArrayList<AlbumModel> albumList) {
        this.albumList = albumList;
    }

    public synchronized ArrayList<ArtistModel> getArtistList() {
        return artistList;
    }

    public synchronized void setArtistList(ArrayList<ArtistModel> artistList) {
        this.artistList = artistList;
    }

    public synchronized ArrayList<TrackModel> getTrackList() {
        return trackList;
    }

    public synchronized void setTrackList(ArrayList<TrackModel> trackList) {
        this.trackList = trackList;
    }

    public synchronized ArrayList<MoodItemModel> getRadioList() {
        return radioList;
    }

    public synchronized void setRadioList(ArrayList<MoodItemModel> radioList) {
        this.radioList = radioList;
    }

    /**
     * Clears in place, so a reference from getArtistList becomes empty. A list that is still null
     * stays null.
     */
    public void clearArtist() {
        if (artistList != null) {
            artistList.clear();
        }
    }

    public void clearAlbum() {
        if (albumList != null) {
            albumList.clear();
        }
    }

    public void clearRadio() {
        if (radioList != null) {
            radioList.clear();
        }
    }

    public void clearTrack() {
        if (trackList != null) {
            trackList.clear();
        }
    }

    /**
     * Empties all four lists in the same way as the single clear methods, skipping any that are
     * null.
     */
    public void clear() {
        if (albumList != null) {
            albumList.clear();
        }

        if (artistList != null) {
            artistList.clear();
        }

        if (trackList != null) {
            trackList.clear();
        }

        if (radioList != null) {
            radioList.clear();
        }
    }

    /**
     * The private constructor leaves getInstance as the only way to get a FavouriteRepo.
     */
    private FavouriteRepo() {
    }
}
