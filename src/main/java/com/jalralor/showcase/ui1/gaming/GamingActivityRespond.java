package com.jalralor.showcase.ui1.gaming;

import java.util.List;

/**
 * The gaming activities of the show (the array the activities endpoint answers): each with the code
 * printed on its stamp, its name and the points it gives.
 */
public class GamingActivityRespond {
    private List<GamingActivity> listOfGamingActivity;

    public List<GamingActivity> getListOfGamingActivity() {
        return listOfGamingActivity;
    }

    public void setListOfGamingActivity(List<GamingActivity> listOfGamingActivity) {
        this.listOfGamingActivity = listOfGamingActivity;
    }

    public static class GamingActivity {
        private String code;
        private String name;
        private int point;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public int getPoint() {
            return point;
        }
    }
}
