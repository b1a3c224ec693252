/*
 * Opens the product's book off the main thread, then loads each page off the main thread as well
 * and hands the result to the UI through pageBitmap, pageText and sentenceStarts, which loadPage
 * fills and displayPage reads. pageIndex and sentenceIndex are the shared place of reading:
 * clicks, the search and contents screens and the intent all set them before showPage runs, and
 * onPause writes them back to the product. Bookmarks and annotations are stored through their
 * DAOs, keyed by product and page. Every change of preferences goes through applyPreferences, with
 * reflow reloading the page.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.book.BaseBook;
import app.book.ContainerPage;
import app.book.ImageItem;
import app.book.PageContent;
import app.book.PageItem;
import app.book.PageSegment;
import app.book.PdfPage;
import app.book.TextItem;
import app.dao.AnnotationDao;
import app.dao.BookmarkDao;
import app.dao.ProductRepository;
import app.dialog.DetailDialog;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringResourceIds;
import app.res.ViewIds;
import app.shop.Annotation;
import app.shop.Bookmark;
import app.shop.BookProduct;
import app.util.ArabicText;
import app.util.DisplayUtils;
import app.util.UserSession;
import reader.ReaderSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a book page by page: the text pages of the app's own format, rendered pages of PDF and
 * EPUB. Started by BookProduct.openBookWithIntent with the product id and the book type, and
 * optionally the page to show ("pageIndex") and the sentence on it ("sentenceIndex", or
 * "startSentence" from a highlight). The page tools are next and previous, going to a page, a
 * bookmark and a note on the page, the contents (the detail screen as a dialog), in-book search
 * and the reading preferences.
 */
public class ReadBookActivity extends AvaaActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Request codes that onActivityResult uses to tell the contents, search and preferences
     * screens apart.
     */
    private static final int REQUEST_CONTENTS = 1;
    private static final int REQUEST_SEARCH = 2;
    private static final int REQUEST_PREFERENCES = 3;
    /**
     * Bounds in the units of AppPreferences.getFontSize; changeFontSize clamps into them, so at 32
     * a further +2 stays 32.
     */
    private static final int MIN_FONT_SIZE = 14;
    private static final int MAX_FONT_SIZE = 32;

    private BookProduct product;
    private BaseBook book;
    /**
     * Set in the background by openBook, and by reflow for EPUB; zero means the book can't be
     * shown.
     */
    private int pageCount;
    /**
     * Zero-based; the page label shows it plus one.
     */
    private int pageIndex;
    /**
     * Index into sentenceStarts of the sentence to scroll to, highlight or annotate; 0 means the
     * top of the page.
     */
    private int sentenceIndex;
    /**
     * The page last loaded in the background: its picture (a PDF or EPUB page, or the image of a
     * text page), its text and where each sentence of the text starts.
     */
    private Bitmap pageBitmap;
    private String pageText = "";
    /**
     * One entry per item of a text page: the offset in pageText where that item's text begins.
     * Empty for PDF and EPUB pages.
     */
    private List<Integer> sentenceStarts = new ArrayList<>();

    private ScrollView pageScroll;
    private ImageView pageImage;
    private TextView pageTextView;
    private TextView pageNumberView;
    private EditText pageNumberEdit;
    private ImageView bookmarkButton;
    private SeekBar brightnessBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.act_read_book);
        // An id missing from the intent reads as 0, and a product that can't be found ends the
        // screen before any view is touched.
        product = new ProductRepository().getProductById(getIntent().getLongExtra("productId", 0));
        if (product == null) {
            finish();
            return;
        }
        // Without a page to show, the last read page is shown when continue reading is on.
        pageIndex = getIntent().getIntExtra("pageIndex", AppPreferences.getInstance().isContinueReading() ? product.getPageIndex() : 0);
        // The sentence comes from "sentenceIndex", else from "startSentence", else 0.
        sentenceIndex = getIntent().getIntExtra("sentenceIndex", getIntent().getIntExtra("startSentence", 0));
        initViews();
        // Applied before the book opens, so the text view already has its size, font and colours
        // when the first page arrives.
        applyPreferences();
        // The book may come over the network, so it is opened in the background.
        PlayerApp.runInBackground(this::openBook, this::onBookOpened, PlayerApp.createStartable(this));
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(ViewIds.txtTitle);
        titleView.setText(product.getTitle());
        ImageView backButton = (ImageView) findViewById(ViewIds.btnBack);
        if (AppPreferences.getInstance().isRightToLeft())
            backButton.setRotation(180);
        pageScroll = (ScrollView) findViewById(ViewIds.scrollView);
        pageImage = (ImageView) findViewById(ViewIds.touchImageView);
        pageTextView = (TextView) findViewById(ViewIds.tvContent);
        pageNumberView = (TextView) findViewById(ViewIds.txtPageNumber);
        pageNumberEdit = (EditText) findViewById(ViewIds.pageNumberEditText);
        bookmarkButton = (ImageView) findViewById(ViewIds.imgBookmark);
        brightnessBar = (SeekBar) findViewById(ViewIds.brightnessSeekBar);
        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(this);
        int[] buttons = {ViewIds.btnBack, ViewIds.btnNext, ViewIds.btnPrev, ViewIds.btnGo, ViewIds.imgBookmark, ViewIds.imgHighlight, ViewIds.imgNote,
                ViewIds.imgTOC, ViewIds.btnSearch, ViewIds.btnConfigRead, ViewIds.btnFontPlus, ViewIds.btnFontMinus, ViewIds.btnNightMode};
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);
        ArabicText.fixViewTree(titleView, "IRANYekanMobileMedium.ttf");
    }

    /**
     * Runs off the main thread; any failure, including running out of memory, leaves book null,
     * which onBookOpened reports.
     */
    private void openBook() {
        try {
            book = ReaderSession.getInstance().open(product);
            pageCount = book.getPageCount();
        } catch (Exception | OutOfMemoryError e) {
            book = null;
            PlayerApp.logError("READ_BOOK", e.getMessage(), e);
        }
    }

    /**
     * Runs on the main thread after openBook; the screen may already be closing by then.
     */
    private void onBookOpened() {
        if (isFinishing())
            return;
        if (book == null || pageCount == 0) {
            PlayerApp.showLongToast(StringUtils.formatResource(StringResourceIds.player_err_unable_opening, product.getTitle()));
            finish();
            return;
        }
        // The requested page is clamped into the book: a stored index of 250 in a 200-page book
        // gives 199, and a negative one gives 0.
        showPage(Math.max(0, Math.min(pageIndex, pageCount - 1)));
    }

    /**
     * Loads the page in the background and shows it; an index outside the book is ignored.
     */
    private void showPage(final int index) {
        // Out-of-range requests change nothing, so Previous on the first page and Next on the last
        // do nothing.
        if (book == null || index < 0 || index >= pageCount)
            return;
        // pageIndex moves before the load finishes, so onPause already stores the new page.
        pageIndex = index;
        PlayerApp.runInBackground(() -> loadPage(index), this::displayPage, null);
    }

    /**
     * Runs in the background and fills pageBitmap, pageText and sentenceStarts for displayPage.
     */
    private void loadPage(int index) {
        // The previous page's results are cleared first, so a page that fails to load shows empty
        // rather than the page before it.
        pageBitmap = null;
        pageText = "";
        sentenceStarts = new ArrayList<>();
        try {
            // PDF and EPUB pages come only as a picture rendered at screen size. Their text stays
            // empty, so the text view is hidden and sentence lookups find nothing.
            if (book.getType() == BaseBook.BookType.Pdf || book.getType() == BaseBook.BookType.Epub) {
                PdfPage page = book.openPage(index);
                if (page != null)
                    pageBitmap = page.renderBitmap(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight(), null, false, true);
                return;
            }
            // A null content leaves the page empty.
            PageContent content = book.getMetadataList(index);
            if (content == null)
                return;
            // Each item of a text page is one sentence; an image item gives the page picture.
            StringBuilder text = new StringBuilder();
            List<Integer> starts = new ArrayList<>();
            // A start is recorded for every item, images included, and each item ends with a
            // newline. For example, items "A" and "B" give the text "A\nB\n" with starts 0 and 2.
            for (PageItem item : content.getItems()) {
                starts.add(text.length());
                if (item instanceof TextItem) {
                    text.append(((TextItem) item).text.getText());
                } else if (item instanceof ContainerPage) {
                    for (PageSegment segment : ((ContainerPage) item).getSegments())
                        text.append(segment.getText());
                } else if (item instanceof ImageItem && ((ImageItem) item).image != null && pageBitmap == null) {
                    // Only the first image with data becomes the page picture; later ones are
                    // skipped by the pageBitmap check.
                    byte[] data = ((ImageItem) item).image.data;
                    pageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                text.append('\n');
            }
            // The fields are set only after the whole page is read, so an exception part way
            // through leaves the empty results set above.
            pageText = text.toString();
            sentenceStarts = starts;
        } catch (Exception | OutOfMemoryError e) {
            PlayerApp.logError("READ_BOOK", e.getMessage(), e);
        }
    }

    /**
     * Runs on the main thread after loadPage.
     */
    private void displayPage() {
        if (isFinishing())
            return;
        pageImage.setImageBitmap(pageBitmap);
        // Each view is hidden when its part of the page is empty, so a PDF page shows only its
        // picture.
        pageImage.setVisibility(pageBitmap == null ? View.GONE : View.VISIBLE);
        pageTextView.setText(pageText);
        pageTextView.setVisibility(pageText.isEmpty() ? View.GONE : View.VISIBLE);
        // Digits are localised after the label is built; index 4 of a 120-page book reads as page
        // 5 of 120.
        pageNumberView.setText(ArabicText.localizeDigits(getString(StringResourceIds.player_lbl_page) + " " + (pageIndex + 1) + " "
                + getString(StringResourceIds.player_lbl_page_of) + " " + pageCount));
        updateBookmarkButton();
        // The page opens at its top, or at the sentence asked for once the text is laid out.
        pageScroll.scrollTo(0, 0);
        // Sentence 0 is the top of the page, so it needs no scroll; an index past the page's
        // sentences is ignored.
        if (sentenceIndex > 0 && sentenceIndex < sentenceStarts.size()) {
            final int offset = sentenceStarts.get(sentenceIndex);
            // Posted so it runs after the new text is laid out; before that getLayout can return
            // null, and then the scroll is dropped.
            pageTextView.post(() -> {
                Layout layout = pageTextView.getLayout();
                // The scroll target is the top of the line holding the sentence's first character,
                // measured from the text view's top inside the scroll view.
                if (layout != null)
                    pageScroll.scrollTo(0, pageTextView.getTop() + layout.getLineTop(layout.getLineForOffset(offset)));
            });
        }
    }

    /**
     * The text of a sentence of the page, or an empty string when the page has no such sentence.
     */
    private String sentenceText(int index) {
        if (index < 0 || index >= sentenceStarts.size())
            return "";
        // A sentence ends where the next one begins, and the last one ends at the end of the text.
        // trim drops the newline added in loadPage, so sentence 1 of "A\nB\n" is "B".
        int end = index + 1 < sentenceStarts.size() ? sentenceStarts.get(index + 1) : pageText.length();
        return pageText.substring(sentenceStarts.get(index), end).trim();
    }

    private void updateBookmarkButton() {
        // Bookmarks are looked up by product and page, and every call here passes 0 as the last
        // argument.
        Bookmark bookmark = new BookmarkDao().findBookmark(product.getId(), pageIndex, 0);
        // A stored mark whose action is DELETE counts as unmarked.
        boolean marked = bookmark != null && "ADD".equals(bookmark.action);
        bookmarkButton.setImageResource(marked ? DrawableIds.ic_bookmark_red : DrawableIds.ic_bookmark_dark);
    }

    /**
     * Marks the page, or takes a mark off it; the mark stays stored as DELETE so the cloud learns
     * of the removal.
     */
    private void toggleBookmark() {
        BookmarkDao dao = new BookmarkDao();
        Bookmark bookmark = dao.findBookmark(product.getId(), pageIndex, 0);
        if (bookmark == null) {
            bookmark = new Bookmark();
            bookmark.productId = product.getId();
            bookmark.userId = UserSession.getUserId();
            bookmark.page = pageIndex;
            // Picture pages have no sentences, so their mark is labelled with the book title; text
            // pages use the first sentence.
            bookmark.content = pageText.isEmpty() ? product.getTitle() : sentenceText(0);
            bookmark.action = "ADD";
            dao.insertBookmarkIfAbsent(bookmark);
        } else {
            // An existing row is flipped between ADD and DELETE instead of being removed or
            // inserted again.
            bookmark.action = "ADD".equals(bookmark.action) ? "DELETE" : "ADD";
            dao.updateBookmark(bookmark);
        }
        // The icon is read back from the store, not from the local change.
        updateBookmarkButton();
    }

    /**
     * Highlights the sentence read on the page (the page's title where it has no text).
     */
    private void addHighlight() {
        Annotation highlight = new Annotation();
        highlight.productId = product.getId();
        highlight.userId = UserSession.getUserId();
        highlight.page = pageIndex;
        highlight.sentence = sentenceIndex;
        // For a text page the stored text is the current sentence; an index outside the page gives
        // an empty string.
        highlight.selectionText = pageText.isEmpty() ? product.getTitle() : sentenceText(sentenceIndex);
        highlight.annotText = "";
        new AnnotationDao().addHighlight(highlight);
    }

    /**
     * Asks for a note and stores it on the page, with the sentence it was written at.
     */
    private void addNote() {
        // The detail dialog in input mode, with save as the confirm button and cancel as the
        // neutral one.
        final DetailDialog dialog = new DetailDialog(this);
        dialog.setTitle(getString(StringResourceIds.product_lbl_note));
        dialog.setIconResource(DrawableIds.note);
        dialog.setInputMode(true);
        dialog.setConfirmText(getString(StringResourceIds.public_lbl_save));
        dialog.setNeutralText(getString(StringResourceIds.public_lbl_cancel));
        dialog.setConfirmListener(v -> {
            String text = dialog.getInput();
            // Blank input stores nothing but still closes the dialog; a note is saved trimmed.
            if (text != null && !text.trim().isEmpty()) {
                Annotation note = new Annotation();
                note.productId = product.getId();
                note.userId = UserSession.getUserId();
                note.page = pageIndex;
                note.sentence = sentenceIndex;
                // Unlike a highlight, a picture page gives an empty selection text here, with no
                // title in its place.
                note.selectionText = sentenceText(sentenceIndex);
                note.annotText = text.trim();
                new AnnotationDao().addNote(note);
            }
            dialog.dismiss();
        });
        // The note is not stored yet, so deleting it only closes the dialog.
        dialog.setDeleteListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The page number is typed as shown, counting from 1; anything else is ignored.
     */
    private void goToEnteredPage() {
        // Digits typed in other scripts are made Latin before parsing, and surrounding spaces are
        // trimmed.
        String number = ArabicText.toLatinDigits(pageNumberEdit.getText().toString().trim());
        // One to six digits only, so parseInt can't overflow and signs or letters are ignored.
        // Typing 12 opens index 11; 0 gives -1, which showPage ignores.
        if (number.matches("\\d{1,6}")) {
            sentenceIndex = 0;
            showPage(Integer.parseInt(number) - 1);
        }
        // The keyboard closes whether or not the number was accepted.
        PlayerApp.hideKeyboard(this);
    }

    private void changeFontSize(int step) {
        AppPreferences prefs = AppPreferences.getInstance();
        // Steps of ±2 come from onClick and are clamped to 14..32, then reflowed so the open page
        // picks up the size.
        prefs.setFontSize(Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, prefs.getFontSize() + step)));
        reflow();
    }

    /**
     * Applies the reading preferences and, for EPUB, lays the book out again for the new font,
     * which changes the page count.
     */
    private void reflow() {
        // Applied first, so the reloaded page uses the new font and colours.
        applyPreferences();
        if (book == null)
            return;
        // Only EPUB pagination depends on the font; other types keep their page count and just
        // reload the current page.
        if (book.getType() == BaseBook.BookType.Epub) {
            // The EPUB layout is redone off the main thread. Afterwards the index is clamped to
            // the new count: index 150 in a book that shrinks to 120 pages shows 119, and a count
            // of 0 gives -1, which showPage ignores.
            PlayerApp.runInBackground(() -> {
                book.applyEpubFonts();
                pageCount = book.getPageCount();
            }, () -> showPage(Math.min(pageIndex, pageCount - 1)), PlayerApp.createStartable(this));
        } else
            showPage(pageIndex);
    }

    /**
     * Font size and family of text pages, night mode (light text on black, inverted page pictures)
     * and the screen brightness, as stored in the preferences.
     */
    private void applyPreferences() {
        AppPreferences prefs = AppPreferences.getInstance();
        boolean night = prefs.isNightMode();
        // The size is set in raw pixels from the scaled preference value, so no further system
        // font scaling applies.
        pageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefs.getScaledFontSize());
        pageTextView.setTypeface(ArabicText.getTypeface(prefs.getFontFamily()));
        pageTextView.setTextColor(night ? Color.WHITE : Color.BLACK);
        pageScroll.setBackgroundColor(night ? Color.BLACK : Color.WHITE);
        // Maps each colour channel to 255 minus itself and keeps alpha, so white page pictures
        // turn black; outside night mode the filter is removed.
        ColorMatrix invert = new ColorMatrix(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
        pageImage.setColorFilter(night ? new ColorMatrixColorFilter(invert) : null);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Auto brightness hands control back to the system. Otherwise the stored 0..100 value
        // becomes the 0..1 window brightness, so 40 gives 0.4.
        attributes.screenBrightness = prefs.isAutoBrightness()
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : prefs.getBrightness() / 100f;
        getWindow().setAttributes(attributes);
        // A change set from code reaches onProgressChanged with fromUser false and is ignored
        // there, so this can't loop.
        brightnessBar.setProgress(prefs.getBrightness());
    }

    private void openContents() {
        // The detail screen gets the product through a static setter before it starts, and the
        // isDialog extra makes it open as a dialog.
        LocalContentDetailActivity.setCurrentProduct(product);
        Intent intent = new Intent(this, LocalContentDetailActivity.class);
        intent.putExtra("isDialog", true);
        startActivityForResult(intent, REQUEST_CONTENTS);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.btnBack)
            finish();
        else if (id == ViewIds.btnNext) {
            // Paging resets the sentence, so the new page opens at its top.
            sentenceIndex = 0;
            showPage(pageIndex + 1);
        } else if (id == ViewIds.btnPrev) {
            sentenceIndex = 0;
            showPage(pageIndex - 1);
        } else if (id == ViewIds.btnGo)
            goToEnteredPage();
        else if (id == ViewIds.imgBookmark)
            toggleBookmark();
        else if (id == ViewIds.imgHighlight)
            addHighlight();
        else if (id == ViewIds.imgNote)
            addNote();
        else if (id == ViewIds.imgTOC)
            openContents();
        else if (id == ViewIds.btnSearch)
            startActivityForResult(new Intent(this, SearchActivity.class), REQUEST_SEARCH);
        else if (id == ViewIds.btnConfigRead)
            startActivityForResult(new Intent(this, PreferencesActivity.class), REQUEST_PREFERENCES);
        else if (id == ViewIds.btnFontPlus)
            changeFontSize(2);
        else if (id == ViewIds.btnFontMinus)
            changeFontSize(-2);
        else if (id == ViewIds.btnNightMode) {
            AppPreferences.getInstance().setNightMode(!AppPreferences.getInstance().isNightMode());
            applyPreferences();
            // Page pictures are inverted by the view; the page itself needs no reload.
        } else
            super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reapplied whatever the result code, since font, night mode or brightness may have
        // changed.
        if (requestCode == REQUEST_PREFERENCES) {
            reflow();
        } else if ((requestCode == REQUEST_CONTENTS || requestCode == REQUEST_SEARCH) && resultCode == RESULT_OK
                && data != null && data.hasExtra("pageIndex")) {
            // The sentence is read with the same fallbacks as in onCreate.
            sentenceIndex = data.getIntExtra("sentenceIndex", data.getIntExtra("startSentence", 0));
            showPage(data.getIntExtra("pageIndex", pageIndex));
        } else if (requestCode == REQUEST_CONTENTS && book != null) {
            // Bookmarks may have been changed in the contents.
            updateBookmarkButton();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes set from code, such as by applyPreferences, are skipped.
        if (!fromUser)
            return;
        AppPreferences prefs = AppPreferences.getInstance();
        // Moving the bar by hand turns auto brightness off, so the chosen level takes effect.
        prefs.setAutoBrightness(false);
        prefs.setBrightness(progress);
        applyPreferences();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The place of reading is kept with the product, for continue reading and the cloud.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A book that never opened leaves the stored place untouched.
        if (book != null) {
            product.setPageIndex(pageIndex);
            product.setSentenceIndex(sentenceIndex);
            // The caption holds the time of this save in milliseconds, as a string.
            product.setCaption(String.valueOf(System.currentTimeMillis()));
            new ProductRepository().updateProduct(product);
        }
    }
}
