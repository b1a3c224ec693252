/*
 * Reuses the shop list screen for the cloud library by setting intent extras before super.onCreate
 * runs. A title supplied by the caller is kept, while the other two extras are always overwritten.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import app.res.StringResourceIds;

public class CloudLibraryActivity extends ShopListActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (!getIntent().hasExtra("content_list_title")) {
      getIntent().putExtra("content_list_title", getString(StringResourceIds.cloud_library_lbl));
    }
    getIntent().putExtra("searchMyContent", true);
    getIntent().putExtra("content_list_request_params", "kind=cloud");
    super.onCreate(savedInstanceState);
  }
}
