/*
 * Carries the full content of one genealogy book. This covers title and edit data, the text
 * sections (preface, precepts, committee, surname origin, biographies, memorabilia, postscript),
 * the diagram and table lists, the scanned image pages and the members grouped by generation.
 * Title, edit data and text sections have setters, so they can be changed in place. The id,
 * example_pdf and every list have only getters, so nothing in this class changes them once they
 * are filled.
 */
package com.android.openstar.model;

import com.android.openstar.widget.familytree.FamilyBean;

import java.util.List;

/**
 * 族谱 (册谱) 的内容
 */
public class GenealogyDetail {
    private String id;
    private String title;
    private String editor;
    /**
     * Kept as text exactly as received; no date parsing happens here.
     */
    private String view_date;
    private String address;
    private String preface; // 序言
    private String precepts; // 家训
    private String details; // 编委会
    private String source; // 姓氏来源
    private String biography; // 人物传
    private String memorabilia; // 大事记
    private String postscript; // 后记
    private List<String> catenaryDiagram; // 世系吊线图
    private List<String> lineageTable; // 世系表
    /**
     * A single string, unlike the image-related lists around it, and read-only here.
     */
    private String example_pdf;
    /**
     * Scanned pages, each grouping several images with their directions; see GenealogyImagePage.
     */
    private List<GenealogyImagePage> imagePages;
    /**
     * The outer list has one entry per generation, and each inner list holds the FamilyBean
     * entries of that generation. To reach a member, index by generation first and then by
     * position.
     */
    private List<List<FamilyBean>> indexData; // 按世代的家人

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public String getView_date() {
        return view_date;
    }

    public void setView_date(String view_date) {
        this.view_date = view_date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPreface() {
        return preface;
    }

    public void setPreface(String preface) {
        this.preface = preface;
    }

    public String getPrecepts() {
        return precepts;
    }

    public void setPrecepts(String precepts) {
        this.precepts = precepts;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getMemorabilia() {
        return memorabilia;
    }

    public void setMemorabilia(String memorabilia) {
        this.memorabilia = memorabilia;
    }

    public String getPostscript() {
        return postscript;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }

    public List<String> getCatenaryDiagram() {
        return catenaryDiagram;
    }

    public List<String> getLineageTable() {
        return lineageTable;
    }

    public String getExample_pdf() {
        return example_pdf;
    }

    public List<GenealogyImagePage> getImagePages() {
        return imagePages;
    }

    public List<List<FamilyBean>> getIndexData() {
        return indexData;
    }
}
