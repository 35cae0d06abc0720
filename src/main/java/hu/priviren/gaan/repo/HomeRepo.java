/*
 * Holds three shared MoodItemModel lists (release, recommended and international) in one lazily
 * created instance. Each setter first empties the list it currently holds and then stores the new
 * reference, and clear empties all three without replacing them.
 */
package hu.priviren.gaan.repo;

import hu.priviren.base.communication.model.MoodItemModel;

import java.util.ArrayList;

public class HomeRepo {
    private static HomeRepo instance = null;
    private ArrayList<MoodItemModel> releaseList;
    private ArrayList<MoodItemModel> recommendedList;
    private ArrayList<MoodItemModel> internationalList;

    public static HomeRepo getInsance() {
        if (instance == null) {
            instance = new HomeRepo();
        }
        return instance;
    }

    public ArrayList<MoodItemModel> getReleaseList() {
        return releaseList;
    }

    public ArrayList<MoodItemModel> getRecommendedList() {
        return recommendedList;
    }

    /**
     * The old list is emptied in place, so a caller still holding it sees it become empty. If the
     * list passed in is the one already held, it is cleared and then stored, leaving the repo with
     * an empty list.
     */
    public void setReleaseList(ArrayList<MoodItemModel> releaseList) {
        if (this.getReleaseList() != null) {
            this.getReleaseList().clear();
        }
        this.releaseList = releaseList;
    }

    public void setRecommendedList(ArrayList<MoodItemModel> recommendedList) {
        if (this.getRecommendedList() != null) {
            this.getRecommendedList().clear();
        }
        this.recommendedList = recommendedList;
    }

    public ArrayList<MoodItemModel> getInternationalList() {
        return internationalList;
    }

    public void setInternationalList(ArrayList<MoodItemModel> internationalList) {
        if (this.getInternationalList() != null) {
            this.getInternationalList().clear();
        }
        this.internationalList = internationalList;
    }

    /**
     * Lists that are still null are skipped, and the others stay attached but empty.
     */
    public void clear() {
        if (releaseList != null) {
            releaseList.clear();
        }

        if (recommendedList != null) {
            recommendedList.clear();
        }

        if (internationalList != null) {
            internationalList.clear();
        }
    }

    private HomeRepo() {
    }
}
