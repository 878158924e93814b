/*
 * Collects a phone number and an area for sign-up. onCreateView sets up the spinner over areaList
 * through ProvinceAdapter and requests the area list. Only when that list arrives with result 0
 * and is non-null is a prompt entry put at index 0 and are the button and spinner listeners
 * installed, so Back and Continue do nothing before then. Continue requires an area and a
 * non-empty number, then shows a loading dialog and sends the register request. On error 0 this
 * dialog is replaced by an OTP dialog given the number and the area code.
 */
package vn.brivinia.mytvsmartbox.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.model.AreaDetail;
import vn.brivinia.mytvsmartbox.model.ObjectResult;
import vn.brivinia.mytvsmartbox.model.UserInfo;
import vn.brivinia.utils.MessageBoxUtils;

public class RegisterDialogFragment extends DialogFragment {
	public static final String TAG = "RegisterDialogFragment";

	/**
	 * ProvinceAdapter reads the areaList field directly, so replacing that list and calling
	 * notifyDataSetChanged is enough to refresh the spinner.
	 */
	private ProvinceAdapter adapter;
	private EditText inputPhoneNumber;
	/**
	 * Empty means no area is chosen, and Continue refuses it.
	 */
	private String provinceCodeSelected = "";
	private Spinner spinnerProvinces;
	private Button btnBack;
	private Button btnContinue;
	/**
	 * Starts empty so getCount returns 0 until the server list arrives.
	 */
	private List<AreaDetail> areaList = new ArrayList<>();

	public static RegisterDialogFragment newInstance() {
		return new RegisterDialogFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_fragment_register, container, false);
		spinnerProvinces = (Spinner) v.findViewById(R.id.spinnerProvinces);
		inputPhoneNumber = (EditText) v.findViewById(R.id.register_phone_number);
		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnContinue = (Button) v.findViewById(R.id.btnContinue);
		adapter = new ProvinceAdapter();
		spinnerProvinces.setAdapter(adapter);

		AreaDetail.getAreaList(new AreaDetail.IListener<ObjectResult<List<AreaDetail>>>() {
			@Override
			public void updateData(ObjectResult<List<AreaDetail>> data) {
				// the dialog may have been closed while the list was on its way
				if (!isAdded()) return;
				if(data.getResult() == 0) {
					// The server's list replaces the field and is then changed in place by add, so
					// it must accept insertion at index 0.
					areaList = data.getData();
					if (areaList != null) {
						// the first item is the prompt, not an area
						areaList.add(0, new AreaDetail(getResources().getString(R.string.register_prompt)));
						adapter.notifyDataSetChanged();
						// Listeners are installed only after the list is loaded, so any index
						// onItemSelected receives falls inside areaList.
						setListener();
					} else {
						getDialog().dismiss();
						MessageBoxUtils.showMessage(getActivity(), data.getMessage(), false);
					}
				} else {
					getDialog().dismiss();
					MessageBoxUtils.showMessage(getActivity(), data.getMessage(), false);
				}
			}
		});
		return v;
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// phone number input by user
				final String data = inputPhoneNumber.getText().toString();
				// The area is checked before the number, so with both missing only the area alert
				// appears.
				if (TextUtils.isEmpty(provinceCodeSelected)) {
					showAlertDialog(R.string.choose_area_require);
				} else if (validatePhone(data)) {
					// send register request with phone number and selected area
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("mobile", data);
					params.put("area_code", provinceCodeSelected);
					final UserInfo user = UserInfo.getInstance();

					// The loading dialog is closed at the start of the callback, whatever the
					// outcome.
					MessageBoxUtils.showLoadingDialog(getContext(), R.string.loading);
					user.doRegister("http://register.example", params, new UserInfo.Listener() {
						@Override
						public void updateData(UserInfo userInfo) {
							MessageBoxUtils.dismissLoadingDialog();
							if (userInfo.getError() == 0) {
								getDialog().dismiss();
								FragmentManager fm = getActivity().getSupportFragmentManager();
								// The OTP dialog receives the typed number and the area code, and
								// is shown under this dialog's TAG.
								OtpDialogFragment.newInstance(data, provinceCodeSelected).show(fm, TAG);
							} else {
								showAlertDialog(userInfo.getMessage());
							}
						}
					});
				}
			}
		});

		spinnerProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Index 0 is the prompt, so selecting it clears the code and Continue will refuse.
				if (i == 0) {
					provinceCodeSelected = "";
				} else {
					// The prompt shifts every area up one slot, so position i maps directly to
					// areaList.get(i); for example, i = 1 is the server's first area.
					provinceCodeSelected = areaList.get(i).getAreaCode();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	private void showAlertDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setIcon(android.R.drawable.stat_notify_error);
		alertDialog.setTitle(getResources().getString(R.string.error_title));
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Resolves the string resource and reuses the String overload.
	 */
	private void showAlertDialog(int resMsg) {
		String message = getResources().getString(resMsg);
		showAlertDialog(message);
	}

	private boolean validatePhone(String data) {
		boolean valid = true;
		// Only emptiness is checked: any non-empty text passes and clears the error marker on the
		// field.
		if (data.isEmpty()) {
			inputPhoneNumber.setError(getResources().getString(R.string.errormsg_input_not_empty));
			valid = false;
		} else {
			inputPhoneNumber.setError(null);
		}
		return valid;
	}

	private class ProvinceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list and an empty list both give a count of 0.
			return areaList == null || areaList.isEmpty() ? 0 : areaList.size();
		}

		@Override
		public Object getItem(int i) {
			return areaList.get(i).getAreaName();
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new view is inflated for each call. The layout's root must be a TextView because
			// of the cast below.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_item, null, false);
			((TextView) v).setText(areaList.get(i).getAreaName());
			return v;
		}
	}
}
