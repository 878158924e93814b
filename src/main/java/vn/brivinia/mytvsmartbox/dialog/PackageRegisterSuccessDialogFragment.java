/*
 * Confirms a finished package registration with a two-line message and an OK button. The package
 * type from the arguments picks the name in the first line. When the fragment is destroyed, the
 * same type picks which tagged package fragment is detached and re-attached so its view rebuilds.
 * For VTVCab an EventReloadChannelVTVCab is also posted on the bus. Because this runs in
 * onDestroy, it follows every way the dialog can close.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.event.EventReloadChannelVTVCab;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.Utility;

public class PackageRegisterSuccessDialogFragment extends BaseDialogFragmentAutoDismiss {
	public static final String TAG = "PackageRegisterSuccessDialogFragment";

	/**
	 * Kept when no arguments exist; both onCreateView and onDestroy switch on it.
	 */
	private String TYPE = "HBO";


	public static PackageRegisterSuccessDialogFragment newInstance(String packageType) {
		PackageRegisterSuccessDialogFragment _instance = new PackageRegisterSuccessDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TAG_PACKAGE_TYPE", packageType);
		_instance.setArguments(bundle);
		return _instance;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if(arg != null) {
			TYPE = arg.getString("TAG_PACKAGE_TYPE", "HBO");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_fragment_package_register_success, container, false);
		Button btnOk = (Button) v.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDialog().dismiss();
			}
		});

		TextView line1 = (TextView) v.findViewById(R.id.package_register_success_line1);
		TextView line2 = (TextView) v.findViewById(R.id.package_register_success_line2);

		switch (TYPE) {
			// Each case fills the resource's placeholder with a display name, parses it as HTML,
			// and trims the trailing whitespace that Html.fromHtml can append after block tags.
			case "HBO": line1.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_success_line1), "HBO On Demand"))));
				break;
			case "FAF": line1.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_success_line1), "Fafilm"))));
				break;
			case "VTVCab": line1.setText(Utility.trimTrailingWhitespace(Html.fromHtml(String.format(getResources().getString(R.string.package_register_success_line1), "VTVCab"))));
				break;
			default:
				break;
		}

		// The second line is the same for every type.
		line2.setText(Html.fromHtml(getResources().getString(R.string.package_register_success_line2)));
		return v;
	}

	@Override
	int getTimeRemain() {
		return 10000;
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy, while the fragment is still attached, so getActivity() in
		// reloadPackageFragment still returns the activity.
		switch (TYPE) {
			case "HBO":
				reloadPackageFragment("SupportHBOFragment");
				break;
			case "FAF":
				reloadPackageFragment("SupportFaFilmFragment");
				break;
			case "VTVCab":
				reloadPackageFragment("SupportVTVCabFragment");
				// Only the VTVCab case posts this event, after its fragment reload has been
				// committed.
				Bus.get().post(new EventReloadChannelVTVCab());
				break;
			default:
				break;
		}

		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	// Re-attaches the package fragment so it reloads after registration
	private void reloadPackageFragment(String tag) {
		// Nothing is done unless a fragment tagged "SupportFragment" is present. In that case a
		// fragment tagged tag is expected to exist as well.
		if(isInSupportFragment()) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			final Fragment fragment = fm.findFragmentByTag(tag);
			FragmentTransaction fragTransactionSupport = fm.beginTransaction();
			// Detaching and then attaching in one transaction tears down and rebuilds the
			// fragment's view while keeping the same fragment instance.
			fragTransactionSupport.detach(fragment);
			fragTransactionSupport.attach(fragment);
			// This runs in onDestroy, which may come after the activity saved its state (rotation,
			// finish); the rebuilt view is then not needed.
			fragTransactionSupport.commitAllowingStateLoss();
		}
	}

	private boolean isInSupportFragment() {
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("SupportFragment");
		return fragment != null;
	}
}
