/*
 * Paged media list for content type "5", played on click.
 */
package vn.brivinia.mytvsmartbox.main;

public class EntertainmentListFragment extends ContentMediaListFragment {

	@Override
	protected String getContentTypeId() {
		return "5";
	}

}
