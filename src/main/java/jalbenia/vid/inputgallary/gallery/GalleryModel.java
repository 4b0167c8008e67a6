package jalbenia.vid.inputgallary.gallery;

/**
 * One entry of the gallery: the file's path, and a flag that the players read to skip an entry
 * that is no video.
 */
public class GalleryModel {
    public String url;
    private final boolean flag;

    public GalleryModel(String url, boolean flag) {
        this.url = url;
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
