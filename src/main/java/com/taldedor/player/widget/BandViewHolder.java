package com.taldedor.player.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.shop.BandItem;

/**
 * Base of the shop home bands. Each holder builds its own row view and binds one BandItem of its
 * section type.
 */
public abstract class BandViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Subclasses use this activity to inflate rows, load images and start screens.
	 */
	protected Activity activity;

	/**
	 * Backgrounds of the band header button. The shop passes shadow_button_normal as the band
	 * style, and its pressed form is shadow_button_pressed.
	 */
	protected int normalBackgroundResId;
	protected int pressedBackgroundResId;

	public BandViewHolder(View itemView, Activity activity, int bandStyleId) {
		super(itemView);
		this.activity = activity;
		normalBackgroundResId = bandStyleId;
		// The pressed background is fixed; only the normal background follows bandStyleId.
		pressedBackgroundResId = DrawableIds.shadow_button_pressed;

		// Rows are inflated without a parent, so they get their full-width params here.
		itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Called on every bind. Each subclass casts the item to its own section type.
	 */
	public abstract void bind(BandItem bandItem);
}
