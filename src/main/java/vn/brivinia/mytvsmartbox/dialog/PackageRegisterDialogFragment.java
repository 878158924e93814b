/*
 * Shows a title-less dialog inviting the user to register one of three packages, chosen by the
 * "TAG_PACKAGE_TYPE" argument. onCreate maps the type to a display name and a bundled HTML intro
 * page, and onCreateView puts the name in the title and loads the page into a WebView. Continue
 * sends a register request whose product id comes from the same type. On error 0 this dialog
 * closes and a verification-code dialog opens with the returned code; otherwise it closes and an
 * alert shows the server message.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.PackageDetail;
import vn.brivinia.utils.Utility;

public class PackageRegisterDialogFragment extends DialogFragment {
	public static final String TAG = "PackageRegisterDialogFragment";
	/**
	 * Kept when no arguments are given; onCreate and registerPackage both switch on it, so the two
	 * switches must list the same keys.
	 */
	private String TYPE = "HBO";
	private String packageName;

	private String htmlIntro;

	/**
	 * The type goes into the arguments bundle rather than a field, so it is still there when the
	 * system recreates the fragment.
	 */
	public static PackageRegisterDialogFragment newInstance(String packageType) {
		PackageRegisterDialogFragment _instance = new PackageRegisterDialogFragment();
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
			// A type outside the three cases matches nothing, so packageName and htmlIntro stay
			// null and registerPackage later sends an empty parameter map.
			TYPE = arg.getString("TAG_PACKAGE_TYPE", "HBO");
			switch (TYPE) {
				case "HBO":
					packageName = "HBO On Demand"; htmlIntro = "file:///android_asset/hbo_intro.html";
					break;
				case "FAF":
					packageName = "FAFILM"; htmlIntro = "file:///android_asset/fafilm_intro.html";
					break;
				case "VTVCab":
					packageName = "VTVCab"; htmlIntro = "file:///android_asset/vtv_intro.html";
					break;
				default:
					break;
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must be requested before the dialog's content view is set, which DialogFragment does
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_fragment_package_register, container, false);
		TextView packageRegisterDialogTitle = (TextView) v.findViewById(R.id.packageRegisterDialogTitle);
		// The resource is a format string whose placeholder takes packageName (for "FAF",
		// "FAFILM"); the result is parsed as HTML so markup in the resource is styled.
		packageRegisterDialogTitle.setText(Html.fromHtml(String.format(getResources().getString(R.string.package_register_dialog_title), packageName)));

		Button btnBack = (Button) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDialog().dismiss();
			}
		});

		Button btnContinue = (Button) v.findViewById(R.id.btnContinue);
		// Focus starts on Continue rather than Back.
		btnContinue.requestFocus();
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				registerPackage();
			}
		});

		WebView webView = (WebView) v.findViewById(R.id.webviewContent);
		// A transparent background lets the dialog background show behind the intro
		// page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		setupWebView(webView);

		return v;
	}

	private void setupWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		final float density = Utility.getDensity(getActivity());
		// Text zoom is 1.5 divided by screen density: density 1.5 gives 1.0, so 100%; density 2.0
		// gives 0.75, so 75; density 3.0 gives 50. The int cast truncates any fraction.
		float zoom = (1.5f / density);
		webSettings.setTextZoom((int)(100*zoom));
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setScrollbarFadingEnabled(false);
		// Moving focus right out of the page lands on Continue, and moving left lands on Back.
		webView.setNextFocusRightId(R.id.btnContinue);
		webView.setNextFocusLeftId(R.id.btnBack);
		webView.loadUrl(htmlIntro);
	}

	private void registerPackage() {
		// The map carries only plugin_product_id, taken from TYPE.
		HashMap<String, String> params = new HashMap<>();
		switch (TYPE) {
			case "HBO": params.put("plugin_product_id", "4");
				break;
			case "FAF": params.put("plugin_product_id", "5");
				break;
			case "VTVCab": params.put("plugin_product_id", "1");
				break;
			default:
				break;
		}

		PackageDetail.registerPackage(params, new PackageDetail.IListener<ObjectResult<PackageDetail>>() {
			@Override
			public void updateData(ObjectResult<PackageDetail> data) {
				// Back, or an earlier answer, may have closed this dialog while the request was on its way.
				if (!isAdded()) return;
				// Closed first in both branches, so only the follow-up dialog or the alert stays
				// on screen.
				getDialog().dismiss();
				// Error 0 is success. data.getData() is then expected to hold the verification
				// code, which is passed on as a string together with the type.
				if (data.getError() == 0) {
					VerificationCodePackageRegisterDialogFragment.newInstance(TYPE, String.valueOf(data.getData().getVerificationCode()))
							.show(getActivity().getSupportFragmentManager(), "OtpDialogFragment");
				} else {
					// show Error and Dismiss
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setIcon(android.R.drawable.stat_notify_error);
					alertDialog.setTitle(getResources().getString(R.string.error_title));
					alertDialog.setMessage(data.getMessage());
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
		});
	}
}
