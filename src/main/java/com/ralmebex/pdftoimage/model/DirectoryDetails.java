/*
 * Holds the data for one folder row: its name, its date as text, its file count and whether it is
 * marked for deletion. Every field keeps its Java default (null, 0, false) until a setter runs.
 */
package com.ralmebex.pdftoimage.model;

public class DirectoryDetails {
    private String directoryName;
    private String directoryDate;
    private int directoryFileCount;
    /**
     * Starts false, so a new row is unmarked.
     */
    private boolean selectedForDelete;

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getDirectoryDate() {
        return directoryDate;
    }

    public void setDirectoryDate(String directoryDate) {
        this.directoryDate = directoryDate;
    }

    public int getDirectoryFileCount() {
        return directoryFileCount;
    }

    public void setDirectoryFileCount(int directoryFileCount) {
        this.directoryFileCount = directoryFileCount;
    }

    public boolean isSelectedForDelete() {
        return selectedForDelete;
    }

    public void setSelectedForDelete(boolean selectedForDelete) {
        this.selectedForDelete = selectedForDelete;
    }
}
