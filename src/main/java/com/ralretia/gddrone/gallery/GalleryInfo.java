package com.ralretia.gddrone.gallery;

/**
 * One file of the gallery grid and whether it is picked.
 */
public class GalleryInfo {
    /**
     * The path starts as null and the pick as false until they are set.
     */
    private String path;
    private boolean select;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return select;
    }

    /** Toggles the pick. */
    public void setSelect() {
        select = !select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
