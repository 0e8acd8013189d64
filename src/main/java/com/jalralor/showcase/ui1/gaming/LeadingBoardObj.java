package com.jalralor.showcase.ui1.gaming;

import java.util.List;

/**
 * The gaming leaderboard as the leaderboard webhook answers it (read by Gson): the leaders, each with
 * the points collected and the user they belong to, and the points the game offers in all.
 */
public class LeadingBoardObj {
    private List<Leader> leaders;
    private double total_possible_points;

    public List<Leader> getLeaders() {
        return leaders;
    }

    public double getTotal_possible_points() {
        return total_possible_points;
    }

    public static class Leader {
        private int rank;
        private double total_points;
        private List<User> user;
        // Computed on the client from total_points and the possible points.
        private transient float percentScore;

        public int getRank() {
            return rank;
        }

        public double getTotal_points() {
            return total_points;
        }

        public List<User> getUser() {
            return user;
        }

        public float getPercentScore() {
            return percentScore;
        }

        public void setPercentScore(float percentScore) {
            this.percentScore = percentScore;
        }
    }

    public static class User {
        private String badge_id;
        private String first_name;
        private String last_name;

        public String getBadge_id() {
            return badge_id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }
    }
}
