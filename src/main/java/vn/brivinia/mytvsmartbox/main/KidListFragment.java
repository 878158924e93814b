/*
 * Paged media list for content type "6", played on click.
 */
package vn.brivinia.mytvsmartbox.main;

public class KidListFragment extends ContentMediaListFragment {

	@Override
	protected String getContentTypeId() {
		return "6";
	}
}
