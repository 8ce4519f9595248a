/*
 * Holds the data for one image file row: name, date as text, size in an int and whether it is
 * picked for an action. Fields keep Java defaults (null, 0, false) until set.
 */
package com.ralmebex.pdftoimage.model;

public class ImageFileDetails {
    private String imgFileName;
    private String imgFileDate;
    /**
     * Stored as int, so it can only hold sizes up to Integer.MAX_VALUE.
     */
    private int imgFileSize;
    private boolean selectedForAction;

    public String getImgFileName() {
        return imgFileName;
    }

    public void setImgFileName(String imgFileName) {
        this.imgFileName = imgFileName;
    }

    public String getImgFileDate() {
        return imgFileDate;
    }

    public void setImgFileDate(String imgFileDate) {
        this.imgFileDate = imgFileDate;
    }

    public int getImgFileSize() {
        return imgFileSize;
    }

    public void setImgFileSize(int imgFileSize) {
        this.imgFileSize = imgFileSize;
    }

    public boolean isSelectedForAction() {
        return selectedForAction;
    }

    public void setSelectedForAction(boolean selectedForAction) {
        this.selectedForAction = selectedForAction;
    }
}
