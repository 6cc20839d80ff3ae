/*
 * StoryListPresenter passes the display labels and the query that produced them.
 */
package in.ralmerio.mohit.hindistories.f;

import java.util.List;

public interface OnStoriesLoadedListener {

    void onStoriesLoaded(List<String> stories, String query);

}
