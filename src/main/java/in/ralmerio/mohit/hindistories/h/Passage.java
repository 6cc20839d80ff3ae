/*
 * Holds one passage's id, chapter, title and text, as returned by the chapter queries in
 * ChapterIndex. getText trims on every call, so callers never see surrounding whitespace, while
 * the stored text keeps it.
 */
package in.ralmerio.mohit.hindistories.h;

/**
 * sequence and read can change after construction; the other fields cannot.
 */
public class Passage {
    private final String id;
    private final String chapter;
    private final String title;
    private final String text;
    private int sequence;
    private int read;


    /**
     * The order argument is stored as sequence.
     */
    public Passage(String id, String chapter, String title, String text, int order, int read) {
        this.id = id;
        this.chapter = chapter;
        this.title = title;
        this.text = text;
        this.sequence = order;
        this.read = read;
    }

    public int getSequence() {
        return sequence;
    }

    public String getChapter() {
        return chapter;
    }

    public String getId() {
        return id;
    }

    public int getRead() {
        return read;
    }

    public String getText() {
        return text.trim();
    }

    public String getTitle() {
        return title;
    }

    public void setSequence(int order) {
        this.sequence = order;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
