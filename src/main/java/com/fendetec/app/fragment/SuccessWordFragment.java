/*
 * Shows a success message with the learned-word count taken from the arguments, then leaves the
 * screen through the host's back action. An interstitial ad starts loading in onCreate. Tapping
 * the message shows the ad if it is loaded and otherwise closes at once. Closing the ad also
 * closes the screen, so every tap ends on the same exit.
 */
package com.fendetec.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fendetec.app.R;
import com.fendetec.app.util.SettingsHelper;

public class SuccessWordFragment extends Fragment {

  public static final String TAG = SuccessWordFragment.class.getSimpleName();

  private InterstitialAd mInterstitialAd;
  /**
   * This is read from the "learnedCount" argument and stays 0 when there are no arguments.
   */
  private int learnedCount;
  private TextView success;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Loading starts before the view exists, so the ad may be ready by the time the message is
    // tapped.
    loadInterstitialAd();

    Bundle args = getArguments();
    if (args != null) {
      learnedCount = args.getInt("learnedCount");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The color is reread on each resume, so a color changed in settings shows when the user
    // returns.
    setViewColors();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_success_word, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  private void initView(View view) {
    success = view.findViewById(R.id.tvSuccess);

    success.setText(getString(R.string.success_word_text, learnedCount));
    success.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showInterstitialAd();
      }
    });
  }

  private void setViewColors() {
    int color = SettingsHelper.getInstance().getMainColor();
    success.setTextColor(color);
  }

  public void loadInterstitialAd() {
    mInterstitialAd = new InterstitialAd(getContext());
    mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));

    AdRequest adRequest = new AdRequest.Builder().build();
    mInterstitialAd.loadAd(adRequest);
    // Closing the ad leads to the same exit as the unloaded case in showInterstitialAd.
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        close();
      }
    });
  }

  public void showInterstitialAd() {
    // If the ad is still loading or failed to load, the screen closes directly, so a tap always
    // leaves.
    if (mInterstitialAd.isLoaded()) {
      mInterstitialAd.show();
    } else {
      close();
    }
  }

  private void close() {
    // This relies on the host activity's back handling to remove the screen.
    getActivity().onBackPressed();
  }
}
