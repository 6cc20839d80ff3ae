package in.ralmerio.mohit.hindistories.h;

/**
 * sequence and length can change after construction; the other fields cannot.
 */
public class Passage {
    private final String id;
    private final String title;
    private final String chapter;
    private final String text;
    private int sequence;
    private int length;


    public Passage(String id, String title, String chapter, String text, int order, int length) {
        this.id = id;
        this.title = title;
        this.chapter = chapter;
        this.text = text;
        this.sequence = order;
        this.length = length;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    /**
     * Trims on every call. A null text throws here.
     */
    public String getText() {
        return text.trim();
    }

    public String getChapter() {
        return chapter;
    }

    public void setSequence(int order) {
        this.sequence = order;
    }

    public void setLength(int lengthInChars) {
        this.length = lengthInChars;
    }
}
