/*
 * List of family members to whom editing rights can be transferred, each given by code, real name
 * and avatar.
 */
package com.android.openstar.model;

import java.util.List;

/**
 * 可移交编辑权的家人
 */
public class TransferEditorBean {
    private List<TransferEditorResultBean> data;

    public List<TransferEditorResultBean> getData() {
        return data;
    }

    /**
     * One candidate member; all three fields are read-only strings.
     */
    public static class TransferEditorResultBean {
        private String code;
        private String realname;
        private String avatar;

        public String getCode() {
            return code;
        }

        public String getRealname() {
            return realname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
