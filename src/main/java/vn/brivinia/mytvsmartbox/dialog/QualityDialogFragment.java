/*
 * Lets the user pick SD or HD for a movie before playback. The arguments carry the player type,
 * movie id, title, poster, service id, available quality codes and partition, and onCreate copies
 * them into fields. The spinner is filled from the quality string and records the chosen code in
 * qualitySelection. OK sends a service check with that code. A result of 0 builds a MovieDetail
 * and hands it to MoviePlayUtil for playback; any other result shows the server message in an
 * alert.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.MovieDetail;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.utils.MoviePlayUtil;

public class QualityDialogFragment extends DialogFragment {
	public static final String TAG = "QualityDialogFragment";
	/**
	 * Keys are prefixed with TAG so they cannot clash with other entries in the same bundle.
	 */
	private static final String TAG_MOVIE_ID = TAG + ":MovieId";
	private static final String TAG_MOVIE_PARTITION = TAG + ":Partition";
	private static final String TAG_MOVIE_NAME = TAG + ":MovieName";
	private static final String TAG_MOVIE_QUALITY = TAG + ":Quality";
	private static final String TAG_MOVIE_HORPOSTER = TAG + ":HorPoster";
	private static final String TAG_MOVIE_SERVICE_ID = TAG+ ":ServiceId";
	private static final String TAG_MOVIE_TYPE_ID = TAG + ":TypeId";

	private String mPlayerTypeId;
	private String movieId;
	private String movieName;
	private String movieServiceId;
	private String partition;
	private String quality;

	private String movieHorPoster;

	public static QualityDialogFragment newInstance(String mPlayerTypeId, String movieId, String movieTitle, String horPoster, String serviceId, String quality, String partition) {
		QualityDialogFragment _instance = new QualityDialogFragment();
		Bundle b = new Bundle();
		b.putString(TAG_MOVIE_TYPE_ID, mPlayerTypeId);
		b.putString(TAG_MOVIE_ID, movieId);
		b.putString(TAG_MOVIE_NAME, movieTitle);
		b.putString(TAG_MOVIE_HORPOSTER, horPoster);
		b.putString(TAG_MOVIE_SERVICE_ID, serviceId);
		b.putString(TAG_MOVIE_QUALITY, quality);
		b.putString(TAG_MOVIE_PARTITION, partition);
		_instance.setArguments(b);

		return _instance;
	}

	/**
	 * Used only in onCreate, where it receives the type id and is copied into mPlayerTypeId.
	 */
	private String TYPE = "HBO";
	/**
	 * Holds 3 for SD or 4 for HD once the spinner reports an item. With an empty list it stays 0,
	 * and 0 is then sent as the quality.
	 */
	private int qualitySelection;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// The "" defaults also apply when null was passed to newInstance, so partition.equals
			// and quality.contains below do not receive null.
			movieId = b.getString(TAG_MOVIE_ID, "");
			movieHorPoster = b.getString(TAG_MOVIE_HORPOSTER, "");
			movieName = b.getString(TAG_MOVIE_NAME, "");
			movieServiceId = b.getString(TAG_MOVIE_SERVICE_ID, "");
			quality = b.getString(TAG_MOVIE_QUALITY, "");
			partition = b.getString(TAG_MOVIE_PARTITION, "");
			TYPE = b.getString(TAG_MOVIE_TYPE_ID, "");
			mPlayerTypeId = TYPE;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_fragment_quality, container, false);
		View btnReOrder = v.findViewById(R.id.btnOk);
		btnReOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String, String> params = new HashMap<>();
				params.put("type_id", mPlayerTypeId);
				params.put("movie_id", movieId);
				// Only a partition of "-1" adds a parameter, sent as "1"; any other partition
				// value is left out of the request.
				if (partition.equals("-1")) {
					params.put("partition", "1");
				}
				params.put("service_id", movieServiceId);
				// check the selected quality with the service before playing
				params.put("quality", String.valueOf(qualitySelection));

				MovieDetail.movieCheckService(params, new MovieDetail.Listener<ObjectResult>() {
					@Override
					public void updateData(ObjectResult list) {
						// Dismissed before either branch, so the player or the alert is what
						// remains.
						getDialog().dismiss();
						if (list.getResult() == 0) {
							MovieDetail movieDetail = new MovieDetail(movieId, movieName, movieHorPoster);
							// The same selected code is sent as the quality string to playback,
							// matching what the check just approved.
							MoviePlayUtil.getPartitionUrlAndPlay(getActivity(), movieDetail, partition, String.valueOf(qualitySelection), mPlayerTypeId);
						} else {
							// show alert dialog when the quality check fails
							showAlertDialog(list.getMessage(), getActivity());
						}
					}
				});
			}
		});

		// populate data to SpinnerQuality, 3 = SD, 4 = HD
		ArrayList<String> list = new ArrayList<>();
		// contains tests for characters, so "34" gives SD and HD, "4" gives only HD, and a string
		// with neither gives an empty spinner.
		if (quality.contains("3")) {
			list.add("SD");
		}

		if (quality.contains("4")) {
			list.add("HD");
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, list);
		Spinner spinner = (Spinner) v.findViewById(R.id.spinnerQuality);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Any item other than "SD" maps to 4.
				qualitySelection = "SD".equals(adapterView.getItemAtPosition(i)) ? 3 : 4;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		return v;
	}

	/**
	 * Takes the context as a parameter; the callback passes getActivity().
	 */
	private void showAlertDialog(String message, Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setIcon(android.R.drawable.stat_notify_error);
		alertDialog.setTitle(context.getResources().getString(R.string.error_title));
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
