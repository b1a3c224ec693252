/*
 * Searches the text of the book open in ReaderSession and lists the hits. Pressing the search
 * button starts a SearchTask and switches the button to a cancel cross. appendResults receives
 * hits one page at a time, updates the percentage and restores idle mode at 100 percent. The
 * query, the selected index, the result list and the source book are static, so they outlive this
 * activity and are read through the static getters. Clicking a hit returns its pageIndex and
 * sentenceIndex with RESULT_OK.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import adapter.SearchAdapter;

import app.book.BaseBook;
import reader.ReaderSession;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.search.SearchHit;
import app.util.ArabicText;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchActivity shows a search box to search for a text
 */
public class SearchActivity extends AvaaActivity implements AdapterView.OnItemClickListener {
    /**
     * Static so the last query is filled in again the next time the screen opens.
     */
    public static String lastQuery;
    /**
     * Position of the last clicked hit, set before the activity finishes.
     */
    public static int selectedIndex;

    /**
     * The one list shared with the adapter, so addAll or clear followed by notifyDataSetChanged
     * updates the list view. It is created by getResults, which onCreate calls before any search
     * can run.
     */
    private static List results;
    private static BaseBook searchSource;
    /**
     * Number of appendResults calls in the current search; each call counts as one page.
     */
    private int loadedCount;
    private EditText searchEdit;
    private ImageView searchButton;
    private ListView resultList;
    private TextView progressText;
    private RelativeLayout waitPanel;
    private ProgressBar progressBar;
    private SearchAdapter resultAdapter;
    private SearchTask searchTask;
    private int searchMode = 0; /* 0=Idle (Magnifying glass),
                                   1=Cancellable (Cross) */

    private void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancelled = true;
        } else {
            results.clear();
        }
        resultList.setEnabled(true);
        waitPanel.setVisibility(View.GONE);
        setSearchMode(0);
    }

    private void setSearchMode(int mode) {
        searchMode = mode;
        if (mode == 0) {
            searchButton.setImageResource(DrawableIds.ic_magnifying_glass_gery);
            searchButton.invalidate();
        } else {
            searchButton.setImageResource(DrawableIds.ic_cross);
            searchButton.invalidate();
        }
    }

    /**
     * Gets search source
     */
    public static BaseBook getSearchSource() {
        return searchSource;
    }

    /**
     * Gets query search results
     */
    public static List getResults() {
        if (results == null)
            results = new ArrayList();
        return results;
    }

    @Override
    public void onBackPressed() {
        cancelSearch();

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Queries under 3 characters are refused with a toast. For example, ab never starts a
        // search.
        if (view == searchButton && searchMode == 0) {
            lastQuery = searchEdit.getText().toString();
            if (lastQuery.length() < 3) {
                PlayerApp.showShortToast(getString(StringResourceIds.public_msg_search_character_count_limit));
                return;
            }
            // The list is disabled while the search runs, so clicks cannot read hits that are
            // still arriving.
            resultList.setEnabled(false);
            waitPanel.setVisibility(View.VISIBLE);
            results.clear();
            resultAdapter.notifyDataSetChanged();
            loadedCount = 0;
            progressText.setText(ArabicText.toDisplayText("0 %"));
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(100);
            progressBar.setMax(100);
            setSearchMode(1);
            // Each search gets a new task; cancelSearch only flags the task, it does not stop it.
            searchTask = new SearchTask(SearchActivity.this);
            searchTask.execute(lastQuery);
            PlayerApp.hideKeyboard(this);
        } else if (view == searchButton && searchMode == 1) {
            cancelSearch();
        } else if (view.getId() == ViewIds.btnBack) {
            finish();
        } else if (view.getId() == ViewIds.btnHome) {
            finish();
        } else if (view.getId() == ViewIds.btnCancellSearch) {
            cancelSearch();
        } else
            super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_search);
        // The search runs over the book open in the reader.
        searchSource = ReaderSession.getInstance().book;

        if (AppPreferences.getInstance().isRightToLeft()) {
            findViewById(ViewIds.btnBack).setRotation(180);
        }

        ImageView cancenllSearchButton = (ImageView) findViewById(ViewIds.btnCancellSearch);
        progressBar = (ProgressBar) findViewById(ViewIds.circularProgressbar);

        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(100);
        progressBar.setMax(100);

        cancenllSearchButton.setOnClickListener(this);

        searchButton = (ImageView) findViewById(ViewIds.btnSearch);
        searchEdit = (EditText) findViewById(ViewIds.edtSearch);
        if (!StringUtils.isEmpty(lastQuery)) {
            searchEdit.setText(lastQuery);
        }
        searchEdit.setSelectAllOnFocus(true);
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down takes the same path as the button. Returning false lets the
                // key event continue to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                    onClick(searchButton);
                return false;
            }
        });
        // Shows the soft keyboard 100 ms later, after the view is ready to take input.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchEdit, 0);
            }
        }, 100L);
        resultList = (ListView) findViewById(ViewIds.lstResult);
        TextView emptyView = (TextView) findViewById(ViewIds.txtEmpty);
        progressText = (TextView) findViewById(ViewIds.txtProgress);
        waitPanel = (RelativeLayout) findViewById(ViewIds.panelWait);
        resultList.setCacheColorHint(Color.TRANSPARENT);
        resultAdapter = new SearchAdapter(this, LayoutIds.row_search, getResults());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        resultList.setEmptyView(emptyView);
        ArabicText.fixActivityWithFont(this, "IRANYekanMobileRegular.ttf");
    }

    @Override
    public void onItemClick(AdapterView av, View view, int position, long id) {
        SearchHit hit = (SearchHit) getResults().get(position);
        selectedIndex = position;
        Intent intent = new Intent();
        // The hit's page and item indexes go back to the caller, which finishes this screen.
        intent.putExtra("pageIndex", hit.pageIndex);
        intent.putExtra("sentenceIndex", hit.itemIndex);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Progress is loadedCount divided by the book's page count, times 100. Example: with 200 pages
     * the 50th call shows 25 %, and the 200th reaches exactly 100, which ends the search and
     * returns to idle mode.
     */
    void appendResults(List r) {
        // With no source book, the call adds nothing and leaves the progress unchanged.
        if (searchSource == null) return;
        loadedCount++;
        float loadedPercent = ((float) loadedCount / (float) ReaderSession.getInstance().book.getPageCount()) * 100.0F;
        progressText.setText(ArabicText.toDisplayText((int) loadedPercent + " %"));
        results.addAll(r);
        progressBar.setProgress((int) loadedPercent);
        resultAdapter.notifyDataSetChanged();
        if (loadedPercent == 100F) {
            searchTask = null;
            resultList.setEnabled(true);
            waitPanel.setVisibility(View.GONE);
            setSearchMode(0);
        }
    }
}
