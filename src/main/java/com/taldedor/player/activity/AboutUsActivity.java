/*
 * Shows a static about page. A WebView loads a bundled HTML asset, and the back and home buttons
 * are handled by the base class because this activity registers itself as their click listener. In
 * right-to-left layouts the back arrow is turned 180 degrees.
 */
package com.taldedor.player.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.ArabicText;

import com.taldedor.player.AppPreferences;

public class AboutUsActivity extends AvaaActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.act_about_us);

		ImageView btnHome = findViewById(ViewIds.btnHome);
		ImageView btnBack = findViewById(ViewIds.btnBack);
		if (AppPreferences.getInstance().isRightToLeft()) {
			btnBack.setRotation(180);
		}

		btnHome.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		WebView wbvContent = findViewById(ViewIds.wbvContent);
		wbvContent.loadUrl("file:///android_asset/about/about_us.html");

		ArabicText.fixActivityWithFont(this, "IRANYekanMobileMedium.ttf");
	}
}
