/*
 * Shows the instruction screen. Creating it clears the first-start flag in SettingsHelper, the
 * close label triggers the host activity's back handling, and the title and close label are
 * recolored with the saved main color on every resume.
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

/**
 * Экран с инструкцией
 */

public class InstructionFragment extends Fragment {

  public final static String TAG = InstructionFragment.class.getSimpleName();

  private TextView instructionTitle;
  private TextView instruction;
  private TextView close;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Cleared as soon as the screen is created, so the question screen's next load starts picking
    // questions even if the user leaves without pressing close.
    SettingsHelper.getInstance().setFirstStart(false);
  }

  @Override public void onResume() {
    super.onResume();
    setViewColors();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_info, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  private void initView(View view) {
    instructionTitle = view.findViewById(R.id.tvInstructionTitle);
    instruction = view.findViewById(R.id.tvInstruction);
    close = view.findViewById(R.id.tvClose);

    close.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });
  }

  /**
   * Relies on initView having run, which onViewCreated does before onResume; reading the color
   * each time picks up changes made elsewhere.
   */
  private void setViewColors() {
    int mainColor = SettingsHelper.getInstance().getMainColor();
    instructionTitle.setTextColor(mainColor);
    close.setTextColor(mainColor);
  }
}
