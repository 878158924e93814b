/*
 * Lets the user choose Vietnamese or English, marking the current language from MainApp with a
 * check icon when the view is created. Choosing the other language calls MainApp.changeLanguage,
 * finishes the current activity and starts a new MainActivity, so the whole UI is rebuilt in the
 * new language. mCurrentLanguage is read once and never updated, because the activity is replaced
 * right after a change.
 */
package vn.brivinia.mytvsmartbox.main.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import vn.brivinia.mytvsmartbox.MainApp;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.main.BaseFragment;
import vn.brivinia.mytvsmartbox.main.MainActivity;

public class SupportLanguageFragment extends BaseFragment {
    public static final String TAG = SupportLanguageFragment.class.getSimpleName();

    // View content
    private LinearLayout btnLangVi;
    private LinearLayout btnLangEn;
    private MainApp.LANGUAGE mCurrentLanguage;

    private ImageView langViSelected;
    private ImageView langEnSelected;

    public static SupportLanguageFragment newInstance() {
        return new SupportLanguageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_language, container, false);

        btnLangVi = v.findViewById(R.id.btnLangVi);
        btnLangEn = v.findViewById(R.id.btnLangEn);

        mCurrentLanguage = MainApp.getCurrentLanguage();
        langViSelected = v.findViewById(R.id.langViSelected);
        langEnSelected = v.findViewById(R.id.langEnSelected);

        btnLangVi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the language already in use does nothing.
                if (mCurrentLanguage != MainApp.LANGUAGE.VIETNAMESE) {
                    changeLanguage(MainApp.LANGUAGE.VIETNAMESE);
                    langEnSelected.setVisibility(View.INVISIBLE);
                    langViSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ico_check));
                }
            }
        });

        btnLangEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentLanguage != MainApp.LANGUAGE.ENGLISH) {
                    changeLanguage(MainApp.LANGUAGE.ENGLISH);
                    langViSelected.setVisibility(View.INVISIBLE);
                    langEnSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ico_check));

                }
            }
        });

        // Any language other than VIETNAMESE gets the check on the English row.
        if (mCurrentLanguage == MainApp.LANGUAGE.VIETNAMESE) {
            langViSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ico_check));
        } else {
            langEnSelected.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_ico_check));
        }

        return v;
    }

    /**
     * The language is stored through MainApp before the restart, so the new MainActivity is built
     * with it. finish() only schedules teardown, so getActivity() is still attached for the
     * startActivity call that follows.
     */
    private void changeLanguage(MainApp.LANGUAGE newLanguage) {
        MainApp.changeLanguage(newLanguage);
        getActivity().finish();
        startActivity(new Intent(getActivity(), MainActivity.class));
    }
}
