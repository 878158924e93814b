/*
 * Shows a paged grid of media items of one content type, given by the subclass, and plays an item
 * when it is clicked. Page 1 is loaded once the activity is created; each response replaces the
 * list on page 1 or appends on later pages, and the adapter shares the same list object, so
 * notifyDataSetChanged redraws it. Moving the selection near the end loads the next page when the
 * last response showed one exists. A click fetches the item's play URL and starts the player with
 * it, or shows the server message when the result is not 0.
 */
package vn.brivinia.mytvsmartbox.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.ContentMediaDetail;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.player.BasicPlayerActivity;
import vn.brivinia.utils.MessageBoxUtils;

public abstract class ContentMediaListFragment extends BaseFragment{
	private List<ContentMediaDetail> mClipList = new ArrayList<ContentMediaDetail>();
	
	private ClipListAdapter adapter = null;
	private int page = 1;
	/**
	 * Page size sent as num; also the index checked to detect a further page.
	 */
	private int num = 20;
	private boolean hasNextPage = false;
	
	private GridView mGridView = null;
	/**
	 * Hides BaseFragment's field of the same name; both point to the same activity because
	 * super.onActivityCreated assigns the base one first.
	 */
	protected BaseFragmentInterface fragmentInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.content_media_list_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentInterface = (BaseFragmentInterface) getActivity();
		if (fragmentInterface != null) {
			fragmentInterface.footerVisibility(View.GONE);
		}
		
		adapter = new ClipListAdapter(getActivity(), mClipList);
		mGridView = (GridView) getView().findViewById(R.id.grid_view_kid_clip_item);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Paging is driven by selection changes, not by scrolling.
				loadMoreData(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if(mClipList.size() > 0){
					final ContentMediaDetail mClip = mClipList.get(position);
					mClip.getUrlPlay(new ContentMediaDetail.IListener<ObjectResult<ContentMediaDetail>>() {
	
						@Override
						public void updateData(ObjectResult<ContentMediaDetail> data) {
							if (data != null) {
								// A result of 0 opens the player; any other result shows the
								// returned message.
								if (data.getResult() == 0 ) {
	
									ContentMediaDetail item = data.getData();
	
									Intent intent = new Intent(getActivity(),
											BasicPlayerActivity.class);
									intent.putExtra("BasicPlayerActivity:Url",
											item.getUrl());
									intent.putExtra("BasicPlayerActivity:Content_Type",
											"type_media");
									
									intent.putExtra("BasicPlayerActivity:Title",
											mClip.getContentName());
									
									intent.putExtra("BasicPlayerActivity:Clip_Path",
											mClip.getContentDirector());
									
									intent.putExtra("BasicPlayerActivity:Clip_Thumb",
											data.getData().getThumbnailUrl());
									
									// The subclass's content type goes to the player as well.
									intent.putExtra("BasicPlayerActivity:Type_Id",
											getContentTypeId());
									startActivity(intent);
								} else {
									MessageBoxUtils.showMessage(getActivity(),
											data.getMessage(), false);
								}
							}
						}
					});
				}
			}
		});
		// Paired with removeLastTitleElement in onDestroyView.
		fragmentInterface.addTitleElement(getResources().getString(R.string.title_main_entertainment));
		getDataList(1);
	}
	
	private void getDataList(final int page) {
		MessageBoxUtils.showLoadingDialog(getActivity(), R.string.loading);
		// Stored so loadMoreData can request page + 1.
		this.page = page;
		Map<String, String> params = new HashMap<String, String>();
		params.put("num", String.valueOf(num));
		params.put("type_id", getContentTypeId());
		params.put("page", String.valueOf(page));
		ContentMediaDetail.getClip(params, new ContentMediaDetail.IListener<ObjectResult<List<ContentMediaDetail>>>() {

			@Override
			public void updateData(
					ObjectResult<List<ContentMediaDetail>> data) {
				MessageBoxUtils.dismissLoadingDialog();
				// A null response or an empty page leaves the list as it is and shows a no-data
				// toast.
				if (data != null && !data.getData().isEmpty()) {
					List<ContentMediaDetail> temp = new ArrayList<ContentMediaDetail>(data.getData());
					// An item beyond the requested count means another page exists
					if(temp.size() > num) {
						// With num 20 and 21 items returned, the item at index 20 is dropped, 20
						// are shown and hasNextPage becomes true.
						temp.remove(num);
						hasNextPage = true;
					} else {
						hasNextPage = false;
					}
					
					// Page 1 replaces the list, so a reload does not duplicate items; later pages
					// append.
					if (page == 1){
						mClipList.clear();
					}
					
					mClipList.addAll(temp);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	// Requests the next page once the selection gets close to the end of the list
	private void loadMoreData(int position) {
		// With 20 items loaded, 20 - 6 = 14, so selecting position 15 or later requests the next
		// page.
		if(hasNextPage &&((mClipList.size() - 6 ) < position)){
			// Cleared before the request so further selection moves do not ask for the same page
			// again; the response sets it anew.
			hasNextPage = false;
			getDataList(page + 1);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		fragmentInterface.removeLastTitleElement();
		super.onDestroyView();
	}

	/**
	 * Reads from the list passed in without copying it, so changes the fragment makes show up
	 * after notifyDataSetChanged.
	 */
	public static class ClipListAdapter extends BaseAdapter {
		private static class ViewHolder {
			public TextView name;
			public ImageView image;
		}

		private List<ContentMediaDetail> mClipList = null;
		private Context context = null;

		public ClipListAdapter(Context context, List<ContentMediaDetail> clips) {
			mClipList = clips;
			this.context = context;
		}

		@Override
		public int getCount() {
			return mClipList.size();
		}

		@Override
		public Object getItem(int position) {
			return mClipList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return Long.valueOf(mClipList.get(position).getContentId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Inflates a new cell only when no recycled view is given; recycled views keep their
			// ViewHolder in the tag, which skips the findViewById lookups.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.content_media_detail_grid_item, parent, false);

				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.media_detail);
				holder.image = (ImageView) v.findViewById(R.id.media_img);
				v.setTag(holder);
			} else
				holder = (ViewHolder) v.getTag();

			final ContentMediaDetail mClipDetail = mClipList.get(position);
			holder.name.setText(mClipDetail.getContentName());
			// An empty poster URL skips the image load; Picasso errors are only logged.
			if (!mClipDetail.getContentHorPosterUrl().isEmpty()) {
				try {
					Picasso.with(context).load(mClipDetail.getContentHorPosterUrl()).into(holder.image);
				} catch (Exception ex) {
					Log.d("Sport", "path " + ex.toString());
				}

			}
			return v;
		}
	}

	/**
	 * Sent as type_id in each list request and passed to the player.
	 */
	protected abstract String getContentTypeId();
}
