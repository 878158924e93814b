/*
 * A registration dialog that asks for an area and a mobile number. The area list is fetched
 * asynchronously when the view is built. When it arrives, a prompt row is placed first and the
 * adapter is refreshed, and only then are the button and spinner listeners attached. A failed
 * fetch closes the dialog and shows the server message. Continue requires a chosen area and a
 * phone that passes RegexMobile. It then sends mobile and area_code through doRegister. Success
 * replaces this dialog with the OTP dialog for the same number and area, and an error shows an
 * alert.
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
import vn.brivinia.utils.RegexMobile;

public class AccountRegisterDialogFragment extends DialogFragment {
    public final static String TAG = "AccountRegisterDialogFragment";

    private Spinner spinnerProvinces;
    private EditText inputPhoneNumber;
    private Button btnBack, btnContinue;

    /**
     * Empty means no real area is chosen; the spinner listener keeps it in step with the
     * selection.
     */
    private String provinceCodeSelected = "";
    /**
     * Replaced by the fetched list. ProvinceAdapter reads this field directly, so the new list
     * shows after notifyDataSetChanged.
     */
    private List<AreaDetail> areaList = new ArrayList<>();

    private ProvinceAdapter adapter;

    public static AccountRegisterDialogFragment newInstance() {
        return new AccountRegisterDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_account_register, container, false);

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
                // A result of 0 is treated as success. Any other value, or a null data list,
                // closes the dialog and shows data.getMessage().
                if (data.getResult() == 0) {
                    areaList = data.getData();
                    if (areaList != null) {
                        // The prompt at index 0 shifts real areas by one, so a spinner position is
                        // also the list index. For example, position 3 is areaList.get(3), the
                        // third real area.
                        areaList.add(0, new AreaDetail(getResources().getString(R.string.register_prompt)));
                        adapter.notifyDataSetChanged();
                        // Listeners are attached only after the list loads, so until then Back and
                        // Continue do nothing.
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

                final String data = inputPhoneNumber.getText().toString();

                // The area is checked first. With the prompt still selected, the area alert shows
                // and the phone is not validated.
                if (TextUtils.isEmpty(provinceCodeSelected))
                    showAlertDialog(R.string.choose_area_require);
                else if (validatePhone(data)) {
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", data);
                    params.put("area_code", provinceCodeSelected);

                    final UserInfo user = UserInfo.getInstance();
                    MessageBoxUtils.showLoadingDialog(getContext(), R.string.loading);

                    // The loading dialog is always hidden first. Error 0 opens the OTP step; any
                    // other code shows the server message and keeps this dialog open.
                    user.doRegister("http://register-server.example", params, new UserInfo.Listener() {
                        @Override
                        public void updateData(UserInfo userInfo) {
                            MessageBoxUtils.dismissLoadingDialog();
                            if (userInfo.getError() == 0) {
                                getDialog().dismiss();

                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // provinceCodeSelected is read when the response arrives, so it is
                                // the selection at that moment.
                                OtpAccountRegisterDialogFragment
                                        .newInstance(data, provinceCodeSelected)
                                        .show(fm, TAG);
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the prompt entry, not a real area
                if (position == 0)
                    provinceCodeSelected = "";
                else
                    provinceCodeSelected = areaList.get(position).getAreaCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * A one-button error alert used both for local checks and for server messages.
     */
    private void showAlertDialog(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        alertDialog.setIcon(android.R.drawable.stat_notify_error);
        alertDialog.setTitle(getResources().getString(R.string.error_title));
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Resolves a string resource and delegates to the String overload.
     */
    private void showAlertDialog(int resId) {
        String message = getResources().getString(resId);
        showAlertDialog(message);
    }

    /**
     * The empty check comes first, so blank input gets the "not empty" message rather than the
     * invalid-phone one. A valid number clears any earlier error.
     */
    private boolean validatePhone(String data) {
        boolean valid = true;
        if (data.isEmpty()) {
            inputPhoneNumber.setError(getResources().getString(R.string.errormsg_input_not_empty));
            valid = false;
        } else if (!RegexMobile.isValid(data)) {
            inputPhoneNumber.setError(getResources().getString(R.string.text_error_phone_invalid));
            valid = false;
        } else
            inputPhoneNumber.setError(null);
        return valid;
    }

    /**
     * Exposes area names from the outer areaList; getItemId is just the position.
     */
    private class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while the list is null or empty, so the spinner is blank until the fetch
            // completes.
            return areaList != null && !areaList.isEmpty() ? areaList.size() : 0;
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
            // Inflates a fresh spinner_item on every call instead of reusing the given view. The
            // layout's root is cast to TextView.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_item,
                    viewGroup, false);
            ((TextView) v).setText(areaList.get(i).getAreaName());
            return v;
        }
    }

}
