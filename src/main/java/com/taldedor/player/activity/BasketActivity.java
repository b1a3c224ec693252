/*
 * Shows the shopping basket for one invoice, which refreshBasket loads from the server on every
 * resume and after each change. Edits such as adding or removing items, discount and book codes,
 * the address and the transport method each send a ContentApi request. Its callback reloads the
 * basket on success and shows the server message in a notice on failure. refreshBasket rebuilds
 * the item rows and fills the price, discount, address and error state that buyClicked checks in
 * order before it either completes a free order or opens the payment gateway dialog. Address
 * fields, their flags and the chosen gate id are static, so they outlive this activity instance.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.ContentApi;
import app.dialog.ChooseItemsDialog;
import app.dialog.DiscountCodeDialog;
import app.dialog.MessageDialog;
import app.dialog.PaymentGatesDialog;
import app.download.DownloadManager;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.BasketItem;
import app.shop.FileType;
import app.shop.ItemError;
import app.shop.PaymentMethod;
import app.util.AnalyticsHelper;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.Startable;
import app.util.UserSession;

import events.EventBus2;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.BandPopupMenu;
import com.taldedor.player.widget.ColorButtonLayout;
import com.taldedor.player.widget.RadioGroup;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import payment.PaymentResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketActivity extends AvaaActivity {
	private ImageView loadingImage;
	private ScrollView scrollView;
	private LinearLayout invoiceLayout;
	private LinearLayout addressLayout;
	private LinearLayout transportLayout;
	private LinearLayout itemsLayout;
	private TextView transportErrorText;
	private TextView basketErrorText;
	private TextView discountErrorText;
	private LinearLayout discountLayout;
	private LinearLayout descriptionLayout;
	private LinearLayout basketMessageLayout;
	private LinearLayout shipmentCostLayout;
	private LinearLayout applyAddressLayout;
	private LinearLayout emptyLayout;
	private ImageView menuButton;
	private TextView priceText;
	private TextView discountText;
	private TextView shipmentCostText;
	private TextView finalPriceText;
	private TextView cityText;
	private TextView provinceText;
	private TextView basketMessageText;
	private EditText addressEdit;
	private EditText postalCodeEdit;
	private EditText phoneEdit;
	private EditText discountEdit;
	private EditText bookCodeEdit;
	private EditText recipientEdit;
	private EditText descriptionEdit;
	/**
	 * Custom group whose radio view ids are transport method ids, so the checked id can be sent
	 * straight to setTransportMethod.
	 */
	private RadioGroup transportGroup;
	private View titleView;
	private TextView titleText;
	private TextView cancelDiscountButton;
	private TextView discountButton;
	private ColorButtonLayout buyButton;
	private ImageView removeAllButton;

	/**
	 * Set by refreshBasket when any item carries flag 0x10; it controls the address, transport,
	 * description and shipment cost sections and feeds isShippingAddressShown.
	 */
	boolean hasShippableItems = false;
	/**
	 * Null until a refresh reaches the price section; after that, every such refresh sets it from
	 * discount_code.
	 */
	private String discountCode;
	/**
	 * Invoice-level errors from the last refresh; showBasketErrors groups them by key and
	 * buyClicked uses them to block payment.
	 */
	private ItemError[] errors;
	private JSONArray transportMethods;
	/**
	 * True only while the server offers a transport choice and no listed method matches its
	 * selected id; buyClicked stops with a prompt while it is true.
	 */
	private boolean transportSelectable = false;
	/**
	 * True when any item came back with its own errors; buyClicked then scrolls to the top instead
	 * of paying.
	 */
	private boolean hasProductErrors = false;
	/**
	 * The next four come from the last refresh: list price, amount taken off, shipping cost and
	 * their combination, which goes to the gateway dialog.
	 */
	private double totalPrice;
	private double discountAmount;
	private double transportCost;
	private double payableTotal;
	/**
	 * Items of the last loaded basket in server order; the row views show them in reverse.
	 */
	BasketItem[] items;
	/**
	 * The invoice every request refers to. onCreate restores it from saved state, and each refresh
	 * whose state is below 20 replaces it with the server's id.
	 */
	long invoiceId;
	/**
	 * Last code applied with the keyboard Done action; every reportECommerce call in these classes
	 * sends it.
	 */
	String enteredDiscountCode;

	/**
	 * These are static, so the user's entries survive leaving and reopening the basket;
	 * refreshBasket fills each one from the server only while it is still null.
	 */
	private static String recipientName;
	private static String phone;
	private static String provinceName;
	private static String cityName;
	private static String postalCode;
	private static String address;
	private static String description;
	private static int provinceId;
	private static int cityId;
	/**
	 * Set when the address is edited, a province or city is chosen, or every address field is
	 * empty; cleared once registerAddressClicked saves it. With shippable items it blocks payment.
	 */
	private static boolean addressShown;
	/**
	 * Set by descriptionWatcher on every edit; buyClicked saves the basket and clears it before
	 * going on.
	 */
	private static boolean descriptionChanged;
	/**
	 * Gate used for payment, kept for reportRevenue when a later refresh sees the completed state.
	 */
	private static int gateId;

	/**
	 * Extras returned for request code 10003, passed unchanged to reportRevenue.
	 */
	private String originalJson, signature;

	/**
	 * Notice dialog whose single confirm button only dismisses it; every onError callback in this
	 * activity reports through it.
	 */
	final void showNotice(String message) {
		MessageDialog alertDlg = new MessageDialog(this, getResources().getString(StringResourceIds.public_lbl_notice), message, false);
		alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringResourceIds.public_lbl_confirm), view -> dismissNotice(alertDlg, view));
		alertDlg.show();
	}

	/** Binds activity fields to layout views and sets the click listeners */
	private void bindViews() {
		scrollView = (ScrollView) findViewById(ViewIds.lytScroll);
		titleView = findViewById(ViewIds.title);
		titleText = (TextView) findViewById(ViewIds.txtTitle);
		transportErrorText = (TextView) findViewById(ViewIds.txtTransportMethodError);
		basketErrorText = (TextView) findViewById(ViewIds.txtBasketError);
		discountErrorText = (TextView) findViewById(ViewIds.txtDiscountError);
		TextView priceTitleText = (TextView) findViewById(ViewIds.txtPriceTitle);
		// Appends the currency in parentheses to the title text from the layout, so it must run
		// once per inflation or the suffix repeats.
		priceTitleText.setText(priceTitleText.getText() + " (" + AppPreferences.getInstance().getCurrency() + ")");
		ImageView homeButton = (ImageView) findViewById(ViewIds.btnHome);
		removeAllButton = (ImageView) findViewById(ViewIds.btnRemoveAll);
		ImageView backButton = (ImageView) findViewById(ViewIds.btnBack);

		if (AppPreferences.getInstance().isRightToLeft()) {
			// The back arrow is mirrored for right-to-left layouts.
			backButton.setRotation(180);
		}

		loadingImage = (ImageView) findViewById(ViewIds.imgProductLoading);

		// These buttons go to this class's onClick, which passes each click to the superclass
		// before handling remove-all and the menu.
		backButton.setOnClickListener(this);
		removeAllButton.setOnClickListener(this);
		menuButton = (ImageView) findViewById(ViewIds.btnMenu);
		menuButton.setOnClickListener(this);
		emptyLayout = (LinearLayout) findViewById(ViewIds.lytEmpty);
		priceText = (TextView) findViewById(ViewIds.priceTextView);
		discountText = (TextView) findViewById(ViewIds.discountTextView);
		shipmentCostText = (TextView) findViewById(ViewIds.shipmentCostTextView);
		finalPriceText = (TextView) findViewById(ViewIds.finalPriceTextView);
		cityText = (TextView) findViewById(ViewIds.cityTextView);
		provinceText = (TextView) findViewById(ViewIds.provinceTextView);
		basketMessageLayout = (LinearLayout) findViewById(ViewIds.lytBasketMessage);
		basketMessageText = (TextView) findViewById(ViewIds.txtBasketMessage);
		addressEdit = (EditText) findViewById(ViewIds.addressTextView);
		postalCodeEdit = (EditText) findViewById(ViewIds.postalCodeTextView);
		phoneEdit = (EditText) findViewById(ViewIds.phoneTextView);
		discountEdit = (EditText) findViewById(ViewIds.edtDiscount);
		bookCodeEdit = (EditText) findViewById(ViewIds.edtCodeBook);
		recipientEdit = (EditText) findViewById(ViewIds.recipientTextView);
		descriptionEdit = (EditText) findViewById(ViewIds.descriptionTextView);
		buyButton = (ColorButtonLayout) findViewById(ViewIds.btnBuy);
		discountButton = (TextView) findViewById(ViewIds.btnDiscount);
		cancelDiscountButton = (TextView) findViewById(ViewIds.btnCancelDiscount);
		invoiceLayout = (LinearLayout) findViewById(ViewIds.lytInvoice);
		addressLayout = (LinearLayout) findViewById(ViewIds.lytAddress);
		transportLayout = (LinearLayout) findViewById(ViewIds.lytTransportMethods);
		discountLayout = (LinearLayout) findViewById(ViewIds.lytDiscount);
		transportGroup = (RadioGroup) findViewById(ViewIds.rgTransportMethods);
		descriptionLayout = (LinearLayout) findViewById(ViewIds.lytDescription);
		applyAddressLayout = (LinearLayout) findViewById(ViewIds.lytApplyAddress);
		shipmentCostLayout = (LinearLayout) findViewById(ViewIds.lytShipmentCost);
		itemsLayout = (LinearLayout) findViewById(ViewIds.lytItems);

		// Each newly checked method is sent to the server at once. The basket reloads after
		// success and also after an error, so the views match the server again.
		transportGroup.setmOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Hides any transport error from showBasketErrors; clearAnimation is needed
				// because its blink never ends by itself.
				transportErrorText.clearAnimation();
				transportErrorText.setVisibility(View.GONE);
				ContentApi.setTransportMethod(createLoadingIndicator(), invoiceId, checkedId, new ApiCallback() {
					@Override
					public void onSuccess(JSONObject message) {
						refreshBasket();
					}

					@Override
					public void onError(int errorCode, String message) {
						showNotice(message);
						refreshBasket();
					}
				});
			}
		});
	}

	/** Shows basket error messages. */
	private void showBasketErrors() {
		// errors must be non-null here; buyClicked checks this before calling.
		StringBuilder transportMethodErrors = new StringBuilder();
		StringBuilder discountErrors = new StringBuilder();
		StringBuilder basketErrors = new StringBuilder();

		// Messages go into three groups by key, each line prefixed with "- " and separated by
		// newlines. For example, keys discount, other, discount give two discount lines and one
		// basket line.
		for (ItemError itemError : errors) {
			switch (itemError.getKey()) {
				case "transport_method":
					if (transportMethodErrors.length() > 0) {
						transportMethodErrors.append("\n");
					}
					transportMethodErrors.append("- " + itemError.getMessage());
					break;
				case "discount":
					if (discountErrors.length() > 0) {
						discountErrors.append("\n");
					}
					discountErrors.append("- " + itemError.getMessage());
					break;
				default:
					if (basketErrors.length() > 0) {
						basketErrors.append("\n");
					}
					basketErrors.append("- " + itemError.getMessage());
					break;
			}
		}

		// A non-empty group becomes visible and blinks until its animation is cleared; an empty
		// group is hidden, so stale text from an earlier call disappears.
		if (transportMethodErrors.length() > 0) {
			transportErrorText.setVisibility(View.VISIBLE);
			transportErrorText.setText(transportMethodErrors);
			blinkView(transportErrorText, -1);
		} else {
			transportErrorText.setVisibility(View.GONE);
		}

		if (discountErrors.length() > 0) {
			discountErrorText.setVisibility(View.VISIBLE);
			discountErrorText.setText(discountErrors);
			blinkView(discountErrorText, -1);
		} else {
			discountErrorText.setVisibility(View.GONE);
		}

		if (basketErrors.length() > 0) {
			basketErrorText.setVisibility(View.VISIBLE);
			basketErrorText.setText(basketErrors);
			blinkView(basketErrorText, -1);
		} else {
			basketErrorText.setVisibility(View.GONE);
		}
	}

	/** Shows the thanks dialog with a button to the orders; finishes the activity once it is dismissed */
	private void showThanksDialog() {
		MessageDialog dialog = new MessageDialog(this, getString(StringResourceIds.shop_msg_thanks_shpoing), getString(StringResourceIds.shop_msg_basket_will_send));
		dialog.addButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.shop_lbl_orders_follow_up, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Open orders
				ordersClicked(v);
			}
		});
		dialog.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Both buttons dismiss the dialog, so either one ends the activity; the orders button
		// starts OrderActivity first.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BasketActivity.this.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Asks before clearing the basket. On yes, it sends removeOneFromBasket with zero invoice and
	 * product ids, then reloads and reports CartRemoveItem with the items array.
	 */
	private void confirmRemoveAll() {
		MessageDialog dialog = new MessageDialog(this, getString(StringResourceIds.public_lbl_notice),
				getString(StringResourceIds.delete_item_total));
		dialog.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_yes, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContentApi.removeOneFromBasket(createLoadingIndicator(), 0, 0, new ApiCallback() {
					@Override
					public void onSuccess(JSONObject message) {
						refreshBasket();
						AnalyticsHelper.reportECommerce(BasketActivity.this, AnalyticsHelper.EventType.CartRemoveItem, null,
								Arrays.asList(items), invoiceId, enteredDiscountCode);
					}

					@Override
					public void onError(int errorCode, String message) {
						showNotice(message);
					}
				});
				dialog.dismiss();
			}
		});
		dialog.addButton(DialogInterface.BUTTON_NEGATIVE, StringResourceIds.public_lbl_no, view -> dialog.dismiss());
		dialog.show();
	}

	/** Shows the error message from the callback, or refreshes the basket after success */
	private ApiCallback createRefreshCallback() {
		// Used by both createSell paths; a completed sale then shows up when the reload sees state
		// 20 or above.
		return new ApiCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				refreshBasket();
			}

			@Override
			public void onError(int errorCode, String message) {
				showNotice(message);
			}
		};
	}

	/** Shows the loading animation while a request runs */
	final Startable createLoadingIndicator() {
		// The loading image's background must be an AnimationDrawable, or start throws
		// ClassCastException.
		return new Startable() {

			@Override
			public void stop() {
				loadingImage.setVisibility(View.GONE);
			}

			@Override
			public void start() {
				loadingImage.setVisibility(View.VISIBLE);
				((AnimationDrawable)loadingImage.getBackground()).start();
			}
		};
	}

	/**
	 * paymentResultHandler does the work; gatewayResultHandler is the one handed to
	 * PaymentGatesDialog, and it only forwards to the first.
	 */
	private final PaymentResultListener paymentResultHandler = (paymentResult -> handlePaymentResult(paymentResult));
	private final PaymentResultListener gatewayResultHandler = (paymentResult -> dispatchPaymentResult(paymentResult));

	/**
	 * Acts on the result type. A PaymentMethod at FARAKETAB_PAYMENT completes the sale on the
	 * server. A JSONObject opens the HTML gateway page or shows the server's message. An Intent is
	 * started with request code 10003.
	 */
	private void handlePaymentResult(Object data) {
		// PurchaseStart is reported for every result before its type is checked, including results
		// that match no branch.
		AnalyticsHelper.reportECommerce(this, AnalyticsHelper.EventType.PurchaseStart, null,
				Arrays.asList(items), invoiceId, enteredDiscountCode);

		if (data instanceof PaymentMethod) {
			PaymentMethod gate = (PaymentMethod) data;

			// Other interaction levels fall through to the type checks below.
			if (gate.interactionLevel == PaymentMethod.InteractionLevel.FARAKETAB_PAYMENT) {
				// Stored for the revenue report that refreshBasket sends once it sees the
				// completed state.
				gateId = gate.id;
				ContentApi.createSell(createLoadingIndicator(), invoiceId,
						createRefreshCallback());
				return;
			}
		}

		if (data instanceof JSONObject) {
			JSONObject json = (JSONObject) data;
			try {
				// PaymentGatewayActivity gets the invoice, the HTML and the success URL under
				// request code 1; onActivityResult acts only on 10003.
				if (json.has("html_content")) {
					String html = json.getString("html_content");

					Intent intent = new Intent(this, PaymentGatewayActivity.class);
					intent.putExtra("invoiceId", invoiceId);
					intent.putExtra("html_text", html);
					intent.putExtra("success_url", json.getString("success_url"));
					startActivityForResult(intent, 1);
				} else {
					PlayerApp.showShortToast(json.getString("msg"));

					// Without HTML, the reply carries msg plus a data field holding JSON text; if
					// data.success equals "1", the value 3 is posted on EventBus2.
					JSONObject dataJson = new JSONObject(json.getString("data"));
					if (dataJson.getString("success").equals("1")) {
						EventBus2.getInstance().post(3);
					}
				}
			} catch (JSONException e) {
				// Any missing key ends the handling at that point; the error is only logged.
				PlayerApp.logError("AVA_ACTIVITY", e.getMessage(), e.fillInStackTrace());
			}
		} else if (data instanceof Intent) {
			Intent intent = (Intent) data;
			// gateId defaults to 0 when the extra is absent; the result of request 10003 brings
			// the original_json and signature extras that onActivityResult reads.
			gateId = intent.getIntExtra("gateId", 0);
			startActivityForResult(intent, 10003);
		}
	}

	private void dispatchPaymentResult(Object data) {
		paymentResultHandler.onPaymentResult(data);
	}

	/* ===== Interactions ===== */

	public void bookCodeClicked(View view) {
		// An empty or all-space code sends nothing.
		String bookCode = bookCodeEdit.getText().toString().trim();

		if (bookCode != null && !bookCode.equals("")) {
			// Uses PlayerApp's startable rather than the basket's loading image.
			ContentApi.setBasketSerial(PlayerApp.createStartable(this), invoiceId, bookCode, new ApiCallback() {
				@Override
				public void onSuccess(JSONObject message) {
					refreshBasket();
				}

				@Override
				public void onError(int errorCode, String message) {
					showNotice(message);
				}
			});
		}
	}

	/** Asks for a book code and applies it to the invoice */
	public void bookCodeClickedDailog(View v) {
		DiscountCodeDialog dialog = new DiscountCodeDialog(this);
		dialog.setHint(getString(StringResourceIds.shop_lbl_insert_book_code));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// On failure the dialog stays open and shows the message both in a notice and inside
		// itself; it closes only when the code is accepted.
		dialog.setButton(
				DialogInterface.BUTTON_POSITIVE, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String bookCode = dialog.getCode();
						if (bookCode != null && !bookCode.equals("")) {
							ContentApi.setBasketSerial(PlayerApp.createStartable(BasketActivity.this), invoiceId, bookCode, new ApiCallback() {
								@Override
								public void onSuccess(JSONObject message) {
									refreshBasket();
									dialog.dismiss();
								}

								@Override
								public void onError(int errorCode, String message) {
									showNotice(message);
									dialog.showError(message, true);
								}
							});
						}
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		// Views other than remove-all and the menu are left to the superclass.
		super.onClick(view);
		if (view == removeAllButton) {
			confirmRemoveAll();
		} else if (view == menuButton) {
			showQuickMenu(view);
		}
	}

	/**
	 * Runs a fixed chain of checks that stops at the first problem; only when all pass does it
	 * complete a free order or show the gateway dialog. It is also run again with a null view
	 * after the description is saved.
	 */
	public void buyClicked(View v) {
		if (hasProductErrors) {
			// Product errors are shown in the rows, so the view jumps to the title at the top.
			this.scrollView.smoothScrollTo(0, this.titleView.getTop());
			return;
		}

		// errors stays null until refreshBasket first succeeds. The scroll target follows the key
		// of the first error.
		if (errors != null && errors.length > 0) {
			showBasketErrors();

			// For example, keys [discount, transport_method] scroll to the discount section, even
			// though both groups are shown.
			switch (errors[0].getKey()) {
				case "transport_method":
					scrollView.smoothScrollTo(0, transportLayout.getTop());
					break;
				case "discount":
					scrollView.smoothScrollTo(0, discountLayout.getTop());
					break;
				default:
					scrollView.smoothScrollTo(0, discountLayout.getBottom());
					break;
			}
			return;
		}

		// Unsaved address edits block payment: a fixed message dialog is shown, and its button
		// only closes it.
		if (isShippingAddressShown()) {
			MessageDialog messageDialog = new MessageDialog(this, null, "\u0622\u062f\u0631\u0633 \u0631\u0627 \u062a\u0627\u06cc\u06cc\u062f \u06a9\u0631\u062f\u0647 \u0648 \u0647\u0632\u06cc\u0646\u0647 \u0627\u0631\u0633\u0627\u0644 \u0631\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
			messageDialog.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_confirm, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
				}
			});
			messageDialog.show();
			return;
		}

		// A true value means no listed method matches the server's selected id, so payment waits
		// for a choice; this dialog also only closes.
		if (transportSelectable) {
			MessageDialog messageDialog = new MessageDialog(this, null, "\u0644\u0637\u0641\u0627 \u06cc\u06a9\u06cc \u0627\u0632 \u0634\u06cc\u0648\u0647 \u0647\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
			messageDialog.addButton(DialogInterface.BUTTON_POSITIVE, StringResourceIds.public_lbl_confirm, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
				}
			});
			messageDialog.show();
			return;
		}

		// A changed description is saved together with the whole stored address. On success the
		// flag clears and buyClicked runs again from the top, so every check repeats against the
		// current state.
		if (isDescriptionChanged()) {
			description = descriptionEdit.getText().toString();
			ContentApi.saveBasket(createLoadingIndicator(), invoiceId, recipientName, phone, provinceId, cityId, postalCode, address,
					description, new ApiCallback() {
						@Override
						public void onSuccess(JSONObject message) {
							descriptionChanged = false;
							buyClicked(null);
						}

						@Override
						public void onError(int errorCode, String message) {
							showNotice(message);
						}
					});

			return;
		}

		// The null test only rules out a basket that was never loaded. For example, price 50 with
		// discounted_price 0 and no transport gives a payable total of 0, so the order goes
		// straight to createSell.
		if (discountCode != null && payableTotal <= 0) {
			// completely off
			ContentApi.createSell(createLoadingIndicator(), invoiceId, createRefreshCallback());
		} else {
			// The dialog gets the payable amount and the invoice, and reports its result through
			// gatewayResultHandler into handlePaymentResult.
			PaymentGatesDialog paymentGatesDialog = new PaymentGatesDialog(this, payableTotal, invoiceId, gatewayResultHandler);
			paymentGatesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dlg) {
				}
			});
			paymentGatesDialog.show();
		}
	}

	public boolean isShippingAddressShown() {
		return hasShippableItems && addressShown;
	}

	/**
	 * Sends an empty code; the reload then re-enables the field and shows the discount button if
	 * the server reports no code.
	 */
	public void cancelDiscountClicked(View view) {
		// Cancel discount code
		discountErrorText.setVisibility(View.GONE);
		ContentApi.applyDiscountCode(createLoadingIndicator(), invoiceId, "", new ApiCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				refreshBasket();
			}

			@Override
			public void onError(int errorCode, String message) {
				showNotice(message);
			}
		});
	}

	public void cityClicked(View v) {
		// A provinceId of 0 or less means no province is chosen, so a notice is shown instead of
		// loading cities.
		if (provinceId <= 0) {
			showNotice(getString(StringResourceIds.player_lbl_address_choose_province_first));
			return;
		}

		ContentApi.getCities(createLoadingIndicator(), provinceId, new ApiCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				try {
					JSONArray cityArray = message.getJSONArray("data");
					final String[] names = new String[cityArray.length()];
					final int[] ids = new int[cityArray.length()];
					// Preselects the row whose id equals cityId; with no match, the first row is
					// selected.
					int selectedItem = 0;
					for (int i = 0; i < names.length; i++) {
						final JSONObject city = cityArray.getJSONObject(i);
						names[i] = city.getString("name");
						ids[i] = city.getInt("id");
						if (ids[i] == cityId) {
							selectedItem = i;
						}
					}
					ChooseItemsDialog dialog = new ChooseItemsDialog(BasketActivity.this, getString(StringResourceIds.player_lbl_address_cities),
							names, selectedItem, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
							// Choosing the current city changes nothing. A new city only updates
							// the static fields and the view and shows the apply-address button;
							// nothing is sent until registerAddressClicked.
							if (cityId != ids[index]) {
								cityId = ids[index];
								cityName = names[index];
								cityText.setText(ArabicText.toDisplayText(cityName));
								setAddressShown(true);
							}
						}
					});
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				showNotice(message);
			}
		});
	}

	public void continueClicked(View v) {
		finish();
	}

	public boolean isDescriptionChanged() {
		return descriptionChanged;
	}

	public void discountClicked(View v) {
		discountErrorText.setVisibility(View.GONE);
		// The trimmed text is sent only if it is non-empty.
		String enteredDiscountCode = discountEdit.getText().toString().trim();

		if (enteredDiscountCode != null && !enteredDiscountCode.equals("")) {
			ContentApi.applyDiscountCode(PlayerApp.createStartable(this), invoiceId, enteredDiscountCode, new ApiCallback() {
				@Override
				public void onSuccess(JSONObject message) {
					refreshBasket();
				}

				@Override
				public void onError(int errorCode, String message) {
					showNotice(message);
				}
			});
		}
	}

	/** Uses the transport methods array to create selectable radio buttons */
	private void showTransportMethods(final JSONArray transportMethods, int selectedTransportMethodId) {
		// Old rows are removed first because every refresh rebuilds the list.
		transportGroup.removeAllViews();
		// create radio buttons
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < transportMethods.length(); i++) {
			try {
				JSONObject transportMethod = transportMethods.getJSONObject(i);
				View rowView = inflater.inflate(LayoutIds.row_transport_methods, null);
				final RadioButton radio = (RadioButton) rowView.findViewById(ViewIds.radio);
				TextView txtTitle = (TextView) rowView.findViewById(ViewIds.txtTitle);
				TextView txtPrice = (TextView) rowView.findViewById(ViewIds.txtPrice);
				ImageView imgIcon = (ImageView) rowView.findViewById(ViewIds.imgIcon);

				int id = transportMethod.getInt("id");
				radio.setId(id);
				// A row matching the server's selected id is checked, which means a choice already
				// exists, so buyClicked's transport prompt is not needed.
				if (id == selectedTransportMethodId) {
					radio.setChecked(true);
					transportSelectable = false;
				}

				Glide.with(this).load(transportMethod.getString("icon_url")).asBitmap()
						.into(imgIcon);

				txtPrice.setText(ArabicText.formatNumber(transportMethod.getDouble("price")));
				txtTitle.setText(transportMethod.getString("name"));

				// Tapping anywhere on the row checks its radio through the group, so the whole row
				// acts as the button.
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						transportGroup.check(radio.getId());
					}
				});

				this.transportGroup.addView(rowView);
			} catch (JSONException e) {
				PlayerApp.logError("AVA_ACTIVITY", e.getMessage(), e.fillInStackTrace());
			}
		}
	}

	private static void dismissNotice(MessageDialog dlg, View view) {
		dlg.dismiss();
	}

	public void registerAddressClicked(View v) {
		// Saves the stored address fields with the description as currently typed; on success it
		// hides the apply-address button and reloads.
		description = this.descriptionEdit.getText().toString();

		ContentApi.saveBasket(createLoadingIndicator(), invoiceId, recipientName, phone, provinceId, cityId, postalCode, address, description,
				new ApiCallback() {
					@Override
					public void onSuccess(JSONObject message) {
						PlayerApp.showShortToast(StringResourceIds.player_msg_address_registered);
						// Hide the apply-address button
						setAddressShown(false);
						refreshBasket();
					}

					@Override
					public void onError(int errorCode, String message) {
						showNotice(message);
					}
				});
	}

	public void setAddressShown(boolean shown) {
		// Keeps the static flag and the button's visibility in step; the flag outlives this
		// activity, but the view does not.
		addressShown = shown;

		if (shown) {
			applyAddressLayout.setVisibility(View.VISIBLE);
		} else {
			applyAddressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 10003 with RESULT_OK is read, and each extra only if present, so a missing
		// one keeps its earlier value.
		if (requestCode == 10003) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.hasExtra("original_json")) {
					originalJson = data.getStringExtra("original_json");
				}

				if (data != null && data.hasExtra("signature")) {
					signature = data.getStringExtra("signature");
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.act_basket);

		// The invoice id is restored before the views are bound; the basket itself loads in
		// onResume, which runs after this.
		if (savedInstanceState != null && savedInstanceState.containsKey("invoiceId")) {
			invoiceId = savedInstanceState.getLong("invoiceId", 0);
		}

		bindViews();
		// Action BookCode opens the book code dialog at once; the action is cleared first so this
		// intent does not trigger it again.
		if ("BookCode".equals(getIntent().getAction())) {
			getIntent().setAction(null);
			bookCodeClickedDailog(null);
		}
		this.discountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					enteredDiscountCode = discountEdit.getText().toString().trim();

					if (enteredDiscountCode != null && !enteredDiscountCode.equals("")) {
						ContentApi.applyDiscountCode(PlayerApp.createStartable(BasketActivity.this), invoiceId, enteredDiscountCode, new ApiCallback() {
							@Override
							public void onSuccess(JSONObject message) {
								refreshBasket();
							}

							@Override
							public void onError(int errorCode, String message) {
								showNotice(message);
							}
						});
						return true;
					}
				}

				return false;
			}
		});
		ArabicText.fixActivity(this);
		ArabicText.fixViewTree(titleText, "IRANYekanMobileMedium.ttf");

		// The Done key applies the trimmed code through ApplyDiscountCallback and records it in
		// enteredDiscountCode for analytics.
		this.discountEdit.setOnEditorActionListener((textView, actionId, event) -> onDiscountEditorAction(textView, actionId, event));
	}

	/**
	 * Returns true only when it handled Done with a non-empty code; otherwise the keyboard's
	 * default handling goes on.
	 */
	private boolean onDiscountEditorAction(TextView textView, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			enteredDiscountCode = discountEdit.getText().toString().trim();

			if (enteredDiscountCode != null && !enteredDiscountCode.equals("")) {
				ContentApi.applyDiscountCode(PlayerApp.createStartable(this), invoiceId, enteredDiscountCode, new ApplyDiscountCallback(this));
				return true;
			}
		}

		return false;
	}

	private void showQuickMenu(View anchor) {
		BandPopupMenu menu = new BandPopupMenu(anchor);
		View rootView = menu.inflateContent(LayoutIds.qa_menu_basket);

		TextView enterCodeItem = (TextView) rootView.findViewById(ViewIds.txtEnterCode);
		// Only the enter-code entry gets a listener; it opens the book code dialog and then closes
		// the popup.
		enterCodeItem.setOnClickListener((v) -> onQuickMenuBookCode(anchor, menu, v));

		// The horizontal offset is mirrored for right-to-left layouts: -132 dp instead of 115 dp.
		if (AppPreferences.getInstance().isRightToLeft()) {
			menu.showAtLocation(DisplayUtils.dpToPx(-132), DisplayUtils.dpToPx(10));
		} else {
			menu.showAtLocation(DisplayUtils.dpToPx(115), DisplayUtils.dpToPx(10));
		}
	}

	private void onQuickMenuBookCode(View anchorView, BandPopupMenu menu, View view) {
		bookCodeClickedDailog(anchorView);
		menu.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Loads the basket from the server and updates the views */
	final void refreshBasket() {
		// A single request returns everything the screen shows. Each reply rewrites the views in
		// this order: message, empty check, rows, completed purchase, discount, shipping, prices
		// and errors.
		ContentApi.getBasketTransportMethods(createLoadingIndicator(), invoiceId, new ApiCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				try {
					JSONObject data = message.getJSONObject("data");
					JSONArray items = data.getJSONArray("products");
					transportMethods = data.getJSONArray("transport_methods");
					// A missing key throws JSONException, which the catch at the end takes,
					// leaving the rest of the screen as it was.
					String basketMessage = data.getString("basket_message");

					if (!StringUtils.isEmpty(basketMessage)) {
						basketMessageLayout.setVisibility(View.VISIBLE);
						basketMessageText.setText(Html.fromHtml(basketMessage));
					} else {
						basketMessageLayout.setVisibility(View.GONE);
					}

					// An empty basket hides the invoice and the buy button and zeroes the badge;
					// items, errors and prices keep their values from the previous load.
					if (items.length() <= 0) {
						// basket is empty
						invoiceLayout.setVisibility(View.GONE);
						buyButton.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						UserSession.setBadgeCount(0);
						return;
					}

					invoiceLayout.setVisibility(View.VISIBLE);
					buyButton.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);

					// Reset before the loop so the flag reflects only the items in this reply.
					hasShippableItems = false;
					itemsLayout.removeAllViews();

					int products = 0;
					BasketActivity.this.items = new BasketItem[items.length()];
					hasProductErrors = false;

					for (int i = 0; i < BasketActivity.this.items.length; i++) {
						BasketItem item = BasketItem.fromJson(items.getJSONObject(i));
						BasketActivity.this.items[i] = item;
						// Counts units, not rows: items with counts 2 and 3 give a badge of 5.
						products += item.getCount();

						// flag 0x10 marks a shippable item
						if ((item.getFlags() & 0x10L) > 0L) {
							hasShippableItems = true;
						}

						if (item.getErrors() != null && item.getErrors().length > 0) {
							hasProductErrors = true;
						}

						// Create row view
						View rowView = getLayoutInflater().inflate(LayoutIds.row_basket_item, null);
						// Inserting at index 0 reverses the order: products A, B, C appear as C,
						// B, A.
						itemsLayout.addView(rowView, 0);
						bindItemView(item, rowView);
					}

					// set badge number
					UserSession.setBadgeCount(products);

					int basketState = data.getInt("state");

					// purchase completed
					if (basketState >= 20) {
						// A completed purchase clears the badge and starts a download for each
						// item without flag 0x10; where the screen goes next depends on how many
						// there were.
						UserSession.setBadgeCount(0);

						int nonShippableCount = 0;
						BasketItem lastItem = null;

						for (BasketItem item : BasketActivity.this.items) {
							if ((item.getFlags() & 0x10L) == 0L) {
								nonShippableCount++;
								lastItem = item;
								DownloadManager.getInstance().startDownload(item);
							}
						}

						// One downloadable item opens its detail page with the activities above it
						// cleared; two or more open DownloadsActivity; with none, the basket
						// stays.
						if (nonShippableCount == 1) {
							Intent intent = new Intent(BasketActivity.this, ShopContentDetailActivity.class);
							intent.putExtra("contentId", (int) lastItem.getContentId());
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else if (nonShippableCount > 1) {
							Intent intent = new Intent(BasketActivity.this, DownloadsActivity.class);
							startActivity(intent);
							finish();
						}

						// Any shippable item also shows the thanks dialog. For example, three
						// items with one shippable give nonShippableCount 2, so DownloadsActivity
						// opens and the dialog shows too.
						if (nonShippableCount != BasketActivity.this.items.length) {
							showThanksDialog();
						}

						// Reports the purchase with the stored gate id and the 10003 extras; it
						// runs on every refresh that sees this state.
						AnalyticsHelper.reportECommerce(BasketActivity.this, AnalyticsHelper.EventType.PurchaseComplete,
								null, Arrays.asList(BasketActivity.this.items), invoiceId, enteredDiscountCode);
						AnalyticsHelper.reportRevenue(Arrays.asList(BasketActivity.this.items), gateId, originalJson, signature);
						List<JsonObject> list = new ArrayList<>();
						for (BasketItem item : BasketActivity.this.items) {
							JsonObject itemJson = new JsonObject();
							itemJson.addProperty("quantity", item.getCount());
							itemJson.addProperty("list_name", item.getTitle());
							itemJson.addProperty("price", item.getPrice());
							itemJson.addProperty("id", item.getProductId());
							itemJson.addProperty("name", item.getTitle());
							list.add(itemJson);
						}

						// Returns before the invoice id, discount, address and price fields are
						// updated.
						return;
					}

					// The server's id replaces the local one, so later requests target the invoice
					// this reply describes.
					BasketActivity.this.invoiceId = data.getLong("id");
					discountCode = data.getString("discount_code");
					transportCost = data.getDouble("transport_cost");
					// With no code, the field is editable and cleared; with a code, the field
					// shows it read-only and the cancel button appears.
					if (StringUtils.isEmpty(discountCode)) {
						cancelDiscountButton.setVisibility(View.GONE);
						discountButton.setVisibility(View.VISIBLE);
						discountEdit.setEnabled(true);
						discountEdit.setText("");

					} else {
						cancelDiscountButton.setVisibility(View.VISIBLE);
						discountButton.setVisibility(View.GONE);
						discountEdit.setText(discountCode);
						discountEdit.setEnabled(false);
					}

					// Reset here; it is set again only when the server offers a choice, and
					// showTransportMethods clears it if a method is already selected.
					transportSelectable = false;
					if (hasShippableItems) {
						// Shows address and delivery info layout
						addressLayout.setVisibility(View.VISIBLE);
						transportLayout.setVisibility(View.VISIBLE);
						descriptionLayout.setVisibility(View.VISIBLE);
						shipmentCostLayout.setVisibility(View.VISIBLE);

						// Server values only fill what the user has not entered yet
						if (data.has("description")) {
							if (description == null) {
								description = data.getString("description");
							}
						}

						// The list shows only when the server has methods and marks them
						// selectable. An absent transport_method_id becomes -1, which leaves
						// transportSelectable true unless a method has that id.
						if (transportMethods.length() > 0 && data.has("is_transport_method_selectable") && data
								.getBoolean("is_transport_method_selectable")) {
							transportSelectable = true;
							int transportMethodId = data.has("transport_method_id") ? data.getInt("transport_method_id") : -1;
							showTransportMethods(transportMethods, transportMethodId);
						} else {
							transportLayout.setVisibility(View.GONE);
						}// transport methods

						if (data.has("address")) {
							JSONObject addressJson = data.getJSONObject("address");

							if (recipientName == null) {
								recipientName = addressJson.getString("recipient");
							}

							if (phone == null) {
								phone = addressJson.getString("phone");
							}

							if (provinceName == null) {
								provinceName = addressJson.getString("province_name");
								provinceId = addressJson.getInt("province_id");
							}

							if (cityName == null) {
								cityName = addressJson.getString("city_name");
								cityId = addressJson.getInt("city_id");
							}

							if (postalCode == null) {
								postalCode = addressJson.getString("postal_code");
							}

							if (address == null) {
								address = addressJson.getString("address");
							}
						}

						// The apply button is shown only when all five fields are exactly empty
						// strings; a null field fails the check.
						if ("".equals(provinceName) && "".equals(cityName) && "".equals(address) && "".equals(phone) && "".equals(postalCode)) {
							setAddressShown(true);
						}

						provinceText.setText(provinceName);
						cityText.setText(cityName);
						// Watchers are detached while stored values are written back; otherwise
						// setText would mark the address edited and the description changed on
						// every reload.
						recipientEdit.removeTextChangedListener(addressWatcher);
						recipientEdit.setText(recipientName);
						phoneEdit.removeTextChangedListener(addressWatcher);
						phoneEdit.setText(phone);
						postalCodeEdit.removeTextChangedListener(addressWatcher);
						postalCodeEdit.setText(postalCode);
						addressEdit.removeTextChangedListener(addressWatcher);
						addressEdit.setText(address);
						descriptionEdit.removeTextChangedListener(descriptionWatcher);
						descriptionEdit.setText(description);

						// Inside this branch the value equals addressShown, so the call only
						// brings the button in line with the static flag.
						setAddressShown(isShippingAddressShown());

						ArabicText.fixView(addressLayout);
						ArabicText.fixView(transportLayout);
						ArabicText.fixView(descriptionLayout);

						// Re-attached afterwards so that only the user's own typing sets the
						// flags.
						recipientEdit.addTextChangedListener(addressWatcher);
						phoneEdit.addTextChangedListener(addressWatcher);
						postalCodeEdit.addTextChangedListener(addressWatcher);
						addressEdit.addTextChangedListener(addressWatcher);
						descriptionEdit.addTextChangedListener(descriptionWatcher);
					} else {
						addressLayout.setVisibility(View.GONE);
						transportLayout.setVisibility(View.GONE);
						descriptionLayout.setVisibility(View.GONE);
						shipmentCostLayout.setVisibility(View.GONE);
					}// has shippable

					// set price
					totalPrice = data.getDouble("price");

					// Without discounted_price, discountAmount keeps its value from the previous
					// load, which is 0 at first. For example, price 100, discounted_price 80 and
					// transport 15 give a discount of 20 and a payable total of 95.
					if (data.has("discounted_price")) {
						discountAmount = totalPrice - data.getDouble("discounted_price");
					}

					payableTotal = totalPrice - discountAmount + transportCost;
					priceText.setText(ArabicText.formatPrice(totalPrice, true));
					// A discount of zero or less shows the localized zero-price label instead of a
					// number.
					discountText.setText(discountAmount <= 0 ? ArabicText.localizeDigits(getString(StringResourceIds.shop_lbl_zero_price)) : ArabicText
							.formatPrice(discountAmount, true));
					finalPriceText.setText(ArabicText.formatPrice(payableTotal, true));
					shipmentCostText.setText(ArabicText.formatPrice(transportCost, true));

					// Keep the basket errors for the buy button
					errors = ItemError.fromJsonArray(data.getJSONArray("errors"));

					// Clear previous errors
					basketErrorText.clearAnimation();
					basketErrorText.setVisibility(View.GONE);
					// A non-empty msg in the reply is shown as a notice after every field is set.
					if (message.has("msg")) {
						String msg = message.getString("msg");
						if (!StringUtils.isEmpty(msg)){
							showNotice(msg);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				// A failed load shows the empty layout, as if the basket had no items.
				showNotice(message);
				invoiceLayout.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/** Fills a basket row view with the item's data and its listeners */
	protected void bindItemView(final BasketItem item, View rowView) {
		((TextView) rowView.findViewById(ViewIds.txtTitle)).setText(item.getTitle());
		((TextView) rowView.findViewById(ViewIds.txtCount)).setText(String.valueOf(item.getCount()));
		// This local priceText is the row's own view and shadows the activity field of the same
		// name.
		TextView priceText = (TextView) rowView.findViewById(ViewIds.txtPrice);
		priceText.setText(ArabicText.formatPrice(item.getPrice(), false));
		TextView discountText = (TextView) rowView.findViewById(ViewIds.txtDiscount);

		// A lower discounted price strikes through the list price and shows the new price beside
		// it.
		if (item.getDiscountedPrice() < item.getPrice()) {
			priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			discountText.setVisibility(View.VISIBLE);
			discountText.setText(ArabicText.formatPrice(item.getDiscountedPrice(), false));
		} else {
			discountText.setVisibility(View.GONE);
		}

		// Rows with a content id open its detail page; other rows get no click handler.
		if (item.getContentId() > 0) {
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BasketActivity.this, ShopContentDetailActivity.class);
					intent.putExtra("contentId", (int) item.getContentId());
					startActivity(intent);
				}
			});
		}

		TextView typeText = (TextView) rowView.findViewById(ViewIds.txtType);

		// Items without flag 0x10 have no quantity controls and show their file type; shippable
		// items get add and remove-one listeners.
		if ((item.getFlags() & 0x10L) == 0L) {
			rowView.findViewById(ViewIds.lytCount).setVisibility(View.GONE);
			typeText.setVisibility(View.VISIBLE);
			typeText.setText(FileType.fromValue(item.getType()));
		} else {
			typeText.setVisibility(View.GONE);
			rowView.findViewById(ViewIds.addIconTextView).setOnClickListener(new AddItemClickListener(BasketActivity.this, item));
			rowView.findViewById(ViewIds.removeIconTextView).setOnClickListener(new RemoveItemClickListener(BasketActivity.this, item));
		}

		// Every row, shippable or not, can remove all units of its item.
		rowView.findViewById(ViewIds.removeAllIconTextView).setOnClickListener(new RemoveAllClickListener(BasketActivity.this, item));
		// Show the item's errors
		int errors = item.getErrors().length;

		if (errors > 0) {
			TextView productErrors = (TextView) rowView.findViewById(ViewIds.txtBasketProductError);
			StringBuilder messages = new StringBuilder();
			// With more than one error, every line ends in a newline, including the last: errors a
			// and b give "- a\n- b\n", while a single error gets none.
			String separator = errors > 1 ? "\n" : "";

			for (ItemError error : item.getErrors()) {
				messages.append("- " + error.getMessage() + separator);
			}

			productErrors.setText(messages);
			productErrors.setVisibility(View.VISIBLE);
			blinkView(productErrors, -1);
		}

		ArabicText.fixView(rowView);
	}

	/** Saves the invoice id so it survives recreation */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("invoiceId", invoiceId);
	}

	/** When user clicks order button */
	public void ordersClicked(View v) {
		Intent intent = new Intent(this, OrderActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, including right after onCreate and after a
		// started activity such as the payment page closes.
		refreshBasket();
	}

	public void provinceClicked(View v) {
		// Loads the provinces into a chooser with the current one preselected, or the first row if
		// none matches.
		ContentApi.getProvinces(createLoadingIndicator(), new ApiCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				try {
					JSONArray provinceArray = message.getJSONArray("data");
					final String[] names = new String[provinceArray.length()];
					final int[] ids = new int[provinceArray.length()];
					int selectedItem = 0;

					for (int i = 0; i < names.length; i++) {
						final JSONObject province = provinceArray.getJSONObject(i);
						names[i] = province.getString("name");
						ids[i] = province.getInt("id");

						if (ids[i] == provinceId) {
							selectedItem = i;
						}
					}

					ChooseItemsDialog dialog = new ChooseItemsDialog(BasketActivity.this,
							getString(StringResourceIds.player_lbl_address_provinces), names, selectedItem, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
							// A different province clears the city to id 0 and an empty name, so a
							// new city must be chosen; nothing is sent until the address is
							// registered.
							if (provinceId != ids[index]) {
								provinceId = ids[index];
								provinceName = names[index];
								provinceText.setText(ArabicText.toDisplayText(provinceName));
								cityId = 0;
								cityName = "";
								cityText.setText("");
								setAddressShown(true);
							}
						}
					});
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				showNotice(message);
			}
		});
	}

	/**
	 * Fades between 70% and full opacity over 350 ms, reversing each time. A count of -1 equals
	 * Animation.INFINITE, so callers must call clearAnimation to stop it.
	 */
	private void blinkView(View view, int count) {
		Animation anim;
		anim = new AlphaAnimation(.7f, 1.0f);
		anim.setDuration(350);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(count);
		view.startAnimation(anim);
	}

	/**
	 * An edit in the recipient, phone, postal code or address field copies all four into the
	 * static fields and shows the apply-address button; province and city come from their choosers
	 * instead.
	 */
	TextWatcher addressWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			setAddressShown(true);
			recipientName = recipientEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			postalCode = postalCodeEdit.getText().toString();
			address = addressEdit.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Description edits only mark the description changed; buyClicked saves it before payment.
	 */
	TextWatcher descriptionWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			descriptionChanged = true;
			description = descriptionEdit.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
}
