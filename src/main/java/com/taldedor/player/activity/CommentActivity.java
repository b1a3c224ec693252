/*
 * Shows the reviews of one content item, taken from the content_id extra, and lets a signed-in
 * user post a review or a reply. Reviews come page by page: onCreate loads the first page with
 * refresh, and the scroll listener asks for the next page when the last row is visible.
 * canLoadMore guards against a second request while one is in flight, and endReached stops loading
 * once an empty page arrives. Tapping reply on a row stores its position as the reply target,
 * which submitComment sends with the text and clearReplyTarget resets after a successful post.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.CommentAdapter;
import app.api.ApiCallback;
import app.api.ContentApi;
import app.dialog.MessageDialog;
import app.model.parse.JsonParser;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.CommentModel;
import app.util.AnimationUtils2;
import app.util.ArabicText;
import app.util.Startable;
import app.util.UserSession;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.ui.NestedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AvaaActivity {
  private String contentName = "";
  private int contentId;
  private List<CommentModel> reviews = new ArrayList<>();
  private CommentAdapter adapter;
  private NestedListView commentList;
  private TextView emptyText;
  private ImageView loadingImage;
  private ImageView submitImage;
  private TextView contentNameText;
  private EditText commentInput;
  /**
   * Set when the server returns an empty page; it blocks scroll loading until a refresh resets it.
   */
  protected boolean endReached = false;
  /**
   * False while a page request is in flight, so repeated scroll events cannot request the same
   * page twice.
   */
  protected boolean canLoadMore = true;
  /**
   * Zero-based page sent to the server, advanced only after a successful response.
   */
  protected int pageIndex;
  private TextView answeredText;
  private View answeredLayout;
  /**
   * List position of the review being answered, or -1 when the new text is a top-level review.
   */
  private int selectedReviewIndex = -1;
  private boolean ready = true;

  private void initViews()
  {
    loadingImage = findViewById(ViewIds.imgPageLoading);
    submitImage = findViewById(ViewIds.imgSubmitComment);
    contentNameText = findViewById(ViewIds.txtContentName);
    commentInput = findViewById(ViewIds.edtComment);
    answeredText = findViewById(ViewIds.txt_been_answered);
    answeredLayout = findViewById(ViewIds.layout_been_answered);
    emptyText = findViewById(ViewIds.txtEmpty);

    commentList = findViewById(ViewIds.lstComments);
    commentList.setEmptyView(emptyText);
    commentList.setOnScrollListener(
        new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(
              AbsListView absListView, int scrollState) {
          }

          @Override
          public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
              int totalItemCount) {
            // Fires when the last row is visible and the row count is a multiple of 5. Full pages
            // of 20 keep the count a multiple of 5, so 20 rows trigger a load, while 13 rows from
            // a short page do not.
            if (visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount % 5 == 0) {
              // end of list reached
              if (!endReached) {
                if (canLoadMore) {
                  loadReviews(false);
                }
              }
            }
          }
        }
    );

    contentNameText.setText(getResources().getString(StringResourceIds.product_lbl_reviews));

    ArabicText.fixActivity(this);
  }

  private Startable loadingIndicator() {
    return new Startable(){
      @Override
      public void start() {
        // Shows the spinner and starts the frame animation of its background; the cast requires
        // that background to be an AnimationDrawable.
        loadingImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingImage.getBackground()).start();
      }

      @Override
      public void stop() {
        loadingImage.setVisibility(View.GONE);
      }
    };
  }

  /**
   * No-op indicator given to postReview, so posting shows no loading animation.
   */
  private Startable emptyIndicator() {
    return new Startable(){
      @Override
      public void start() {
      }

      @Override
      public void stop() {
      }
    };
  }

  private void showInput() {
    // Called through a delayed post from onCreate. The final setVisibility leaves the input
    // visible whatever the animation helper did.
    AnimationUtils2.setVisibleAnimated(commentInput, false);
    commentInput.setVisibility(View.VISIBLE);
  }

  private void clearReplyTarget() {
    selectedReviewIndex = -1;
    answeredText.setText("");
    answeredLayout.setVisibility(View.GONE);
  }

  private void submitComment() {
    // Whitespace-only input trims to empty, and then nothing is sent.
    String inputText = commentInput.getText().toString().trim();

    if (!"".equals(inputText)) {
      CommentModel comment = new CommentModel();
      comment.setAuthor(UserSession.getEmail());
      comment.setText(inputText);
      comment.setDate(
          ArabicText.formatJalaliDateTime(
              Calendar.getInstance().getTime()
          )
      );

      // The input is emptied as soon as the request is made, before the server answers.
      commentInput.setText("");

      ContentApi.postReview(
          emptyIndicator(),
          contentId,
          inputText,
          selectedReviewIndex,
          new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
              MessageDialog confirmDialog = new MessageDialog(
                  CommentActivity.this,
                  getResources().getString(StringResourceIds.public_lbl_notice),
                  getResources().getString(StringResourceIds.product_msg_rating_sent)
              );

              confirmDialog.setButton(
                  DialogInterface.BUTTON_POSITIVE,
                  getResources().getString(StringResourceIds.public_lbl_confirm),
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      confirmDialog.dismiss();
                    }
                  }
              );

              // Only a successful post drops the reply target; after an error it stays set for
              // another try.
              clearReplyTarget();
              confirmDialog.show();
            }

            @Override
            public void onError(int statusCode, String responseText) {
              PlayerApp.showLongToast(responseText);
            }
          }
      );
    }
  }

  protected void refreshList() {
    // Nothing is bound until at least one review exists; until then the list shows its empty view.
    if (reviews != null && reviews.size() > 0) {
      // The adapter is built once, on the first non-empty page; later pages only notify it of the
      // added rows.
      if (adapter == null) {
        adapter = new CommentAdapter(
            CommentActivity.this,
            LayoutIds.row_content_comment,
            reviews,
            "comment",
            new CommentAdapter.OnReplyClickListener() {
              @Override
              public void onReply(int position, String text) {
                answeredText.setText(
                    text
                );
                // The clicked row's position becomes the reply target passed to postReview.
                selectedReviewIndex = position;
                answeredLayout.setVisibility(View.VISIBLE);
              }
            }
        );

        commentList.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }
    }
  }

  protected void loadReviews(boolean refresh) {
    // A refresh restarts at page 0 with an empty list and clears the end flag.
    if (refresh) {
      endReached = false;
      pageIndex = 0;
      clearReviews();
    }

    // Cleared before the request and set again in both callbacks, so only one page request runs at
    // a time.
    canLoadMore = false;
    // Asks for 20 reviews per page, which keeps the total of full pages a multiple of 5 for the
    // scroll check.
    ContentApi.getReviews(
        loadingIndicator(),
        contentId,
        pageIndex,
        20,
        new ApiCallback() {
          @Override
          public void onSuccess(JSONObject response) {
            // Advances before parsing, so a malformed response still moves on to the next page.
            pageIndex++;
            canLoadMore = true;
            try {
              JSONObject data = response.getJSONObject("data");
              JSONArray dirtyReviews = data.getJSONArray("reviews");
              // An empty page marks the end, and the list is not refreshed in that case.
              if (dirtyReviews.length() == 0) {
                endReached = true;
              } else {
                ArrayList<CommentModel> rawReviews = JsonParser.parseComments(dirtyReviews);
                reviews.addAll(
                    rawReviews
                );

                refreshList();
              }
            } catch (JSONException e) {
              PlayerApp.logError(
                  "AVA_ACTIVITY",
                  e.getMessage(),
                  e.fillInStackTrace()
              );
            }
          }

          @Override
          public void onError(int statusCode, String responseText) {
            PlayerApp.showLongToast(responseText);
            // Re-enabled on error, so the next scroll can retry the same pageIndex.
            canLoadMore = true;
          }
        }
    );
  }

  @Override
  public void onClick(View view)
  {
    // Logged-out users are sent to login instead of posting.
    if (view.getId() == ViewIds.imgSubmitComment) {
      if (UserSession.isLoggedOut()) {
        openLogin();
      } else {
        submitComment();
      }
    } else if (view.getId() == ViewIds.img_close_answer_comment) {
      clearReplyTarget();
    } else {
      // Back, home and profile fall through to the base class.
      super.onClick(view);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.act_comment);

    if (AppPreferences.getInstance().isRightToLeft()) {
      View btnBack = findViewById(ViewIds.btnBack);
      btnBack.setRotation(180);
    }

    contentName = getIntent().getStringExtra("content_name");
    // Becomes 0 when the extra is missing.
    contentId = getIntent().getIntExtra("content_id", 0);

    initViews();
    loadReviews(true);

    commentInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            // The send icon is visible only while the input holds text.
            if (!StringUtils.isEmpty(s.toString())) {
              submitImage.setVisibility(View.VISIBLE);
            } else {
              submitImage.setVisibility(View.GONE);
            }
          }
        }
    );
    AnimationUtils2.setVisibleAnimated(commentInput, true);
    CommentActivity activity = this;
    // Shows the input 4000 ms after creation through showInput.
    commentInput.postDelayed(
        () -> activity.showInput(),
        4000
    );
  }

  public void clearReviews() {
    if (reviews != null) {
      reviews.clear();
    }
  }
}
