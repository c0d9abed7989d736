/*
 * Holds one table-of-contents node as Gson builds it, linked to its parent by parentId and placed
 * at a page, section and volume. Beyond the getters it has mutators so callers can build or adjust
 * nodes themselves. These set the book, page, section and title, flag the node as having children,
 * and reset the node and parent ids to -1.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Toc implements Serializable {

    @SerializedName("nodeId")
    private long nodeId;

    @SerializedName("parentId")
    private long parentId;

    @SerializedName("bookId")
    private int bookId;

    @SerializedName("nodeTitle")
    private String nodeTitle;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("section")
    private int section;

    /**
     * The level of node.
     */
    @SerializedName("levelNumber")
    private int levelNumber;

    @SerializedName("volumeNumber")
    private int volumeNumber;

    @SerializedName("hasChildren")
    private boolean hasChildren;


    public final int getBookId() {
        return bookId;
    }

    public final long getNodeId() {
        return nodeId;
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final long getParentId() {
        return parentId;
    }

    public final int getSection() {
        return section;
    }

    public final String getNodeTitle() {
        return nodeTitle;
    }

    public final int getVolumeNumber() {
        return volumeNumber;
    }

    public final boolean hasChildren() {
        return hasChildren;
    }

    public final void setBookId(final int bookId) {
        this.bookId = bookId;
    }

    /**
     * One-way; no method in this class sets the flag back to false.
     */
    public final void markHasChildren() {
        hasChildren = true;
    }

    public final void clearNodeId() {
        // The marker is -1, while a node whose JSON carried no id holds the default 0, so the two
        // states stay distinct.
        nodeId = -1;
    }

    public final void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public final void clearParentId() {
        parentId = -1;
    }

    public final void setSection(final int section) {
        this.section = section;
    }

    public final void setNodeTitle(final String nodeTitle) {
        this.nodeTitle = nodeTitle;
    }
}
