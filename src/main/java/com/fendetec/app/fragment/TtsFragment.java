/*
 * Offers to install a text-to-speech engine through TtsUtil or to leave through the host's back
 * action. On each resume the install button is painted in the user's main color, which reaches
 * views that onViewCreated has already bound.
 */
package com.fendetec.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendetec.app.R;
import com.fendetec.app.util.SettingsHelper;
import com.fendetec.app.util.TtsUtil;

public class TtsFragment extends Fragment {


  public static final String TAG = TtsFragment.class.getSimpleName();

  private TextView install;
  private TextView close;

  @Override
  public void onResume() {
    super.onResume();
    // onResume runs after onViewCreated, so install is already bound here.
    setViewColors();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tts, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  private void initView(View view) {
    install = view.findViewById(R.id.tvInstall);
    close = view.findViewById(R.id.tvClose);

    install.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // TtsUtil starts the install flow from the host activity.
        TtsUtil.installFromGooglePlay(getActivity());
      }
    });

    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing relies only on the host activity's back handling.
        getActivity().onBackPressed();
      }
    });
  }

  private void setViewColors() {
    int color = SettingsHelper.getInstance().getMainColor();
    install.setBackgroundColor(color);
  }
}
