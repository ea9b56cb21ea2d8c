/*
 * Shows SettingsFragment as the whole content, added only on a fresh start because a recreated
 * activity restores it, and colours the action bar from the stored main colour.
 */
package com.fendetec.app.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fendetec.app.fragment.SettingsFragment;
import com.fendetec.app.util.SettingsHelper;

/**
 * Hosts the preference screen under an action bar in the main colour.
 */
public class SettingsActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setBackgroundActionBar();
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction()
          .replace(android.R.id.content, new SettingsFragment())
          .commit();
    }
  }

  /**
   * Public, so the bar can be recoloured while this screen stays open, as the colour test sees
   * right after its dialog.
   */
  public void setBackgroundActionBar() {
    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(SettingsHelper.getInstance().getMainColor()));
  }
}
