/*
 * Read-only relation: a String value and a list of description lines, which is null when not
 * filled.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 血缘关系
 */
public class ConsanguinityInfo {
    private String value;
    private List<String> description_list;

    public String getValue() {
        return value;
    }

    public List<String> getDescription_list() {
        return description_list;
    }
}
