/*
 * Tree of place names three levels deep: each province holds cities, and each city holds its
 * district names as plain strings.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 省市区 (assets 的 province.json)
 */
public class JsonBean {
    private String name;
    private List<CityBean> cityList;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    /**
     * One city with the district names below it.
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
