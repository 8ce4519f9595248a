package com.ralmebex.pdftoimage.model;

import java.io.Serializable;

/**
 * One rendered page image; travels between screens in the "mylist" extra.
 */
public class FileImageItem implements Serializable {
    /**
     * The path is fixed at creation; only the selection changes, and it starts false.
     */
    private final String filePath;
    private boolean selected;

    public FileImageItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
