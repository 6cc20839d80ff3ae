/*
 * A title-and-chapter record that sorts by its Double order value, ascending, through
 * Double.compareTo. order must be non-null for compareTo to work.
 */
package in.ralmerio.mohit.hindistories.h;

public class Story implements Comparable<Story> {
    private final String chapter;
    private final String title;
    private final Double order;


    public Story(String id, String chapter, String title, Double order) {
        this.chapter = chapter;
        this.title = title;
        this.order = order;
    }

    @Override
    public int compareTo(Story another) {
       return order.compareTo(another.order);
    }

    public String getChapter() {
        return chapter;
    }

    public String getTitle() {
        return title;
    }
}
