/*
 * Reply for the influence screen: a status code, a message and a list of team members. Each member
 * has an id, an avatar, a display name and a team count.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 影响力 (团队)
 */
public class TeamBean {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String avatar;
        private String displayName;
        /**
         * A primitive int, so it reads 0 when the reply leaves it out.
         */
        private int teamCount;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getTeamCount() {
            return teamCount;
        }
    }
}
