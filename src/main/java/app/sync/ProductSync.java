/*
 * Two-way sync of one product's bookmarks, annotations and last-read position with a cloud
 * service. pushLocalChanges sends local items, stores the md5 values the server returns, then
 * calls pullRemoteChanges, which downloads the server's change list, applies it to the local daos
 * and reports to the listener. The bookmarks and annotations fields are filled by pushLocalChanges
 * and read by applyMd5Updates, so a push must run first. Server errors go to onSyncError; JSON
 * errors are logged and, during the push reply, stop the chain without a listener call.
 */
package app.sync;

import com.taldedor.player.PlayerApp;

import app.util.Startable;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dao.ProductRepository;

import app.shop.Bookmark;
import app.shop.SyncChange;
import app.shop.BookProduct;
import app.shop.Annotation;
import app.api.ApiCallback;
import app.api.ContentApi;
import app.dao.AnnotationDao;
import app.dao.BookmarkDao;
import app.model.parse.JsonParser;

public class ProductSync {
	private BookProduct product;
	private List bookmarks;
	private List annotations;
	/**
	 * May be null; every callback checks it before use.
	 */
	private SyncListener listener;

	public ProductSync(BookProduct product, SyncListener listener) {
		this.product = product;
		this.listener = listener;
	}

	public void pushLocalChanges(Startable target) {
		JSONArray data = new JSONArray();

		// Kept in the field so applyMd5Updates can match the reply entries to these same objects.
		bookmarks = new BookmarkDao().getBookmarks(product.getId());
		for (Bookmark mark : (List<Bookmark>) bookmarks) {
			try {
				data.put(mark.toJson());
			} catch (JSONException ex) {
				PlayerApp.logError("PRODUCT_SYNC", ex.getMessage(),
						ex.fillInStackTrace());
			}
		}
		annotations = new AnnotationDao().getAnnotations(product.getId(), true);
		for (Annotation ann : (List<Annotation>) annotations) {
			try {
				data.put(ann.toJson());
			} catch (JSONException ex) {
				PlayerApp.logError("PRODUCT_SYNC", ex.getMessage(),
						ex.fillInStackTrace());
			}
		}
		// The read position goes last, after all bookmarks and annotations; applyMd5Updates
		// depends on this order.
		try {
			data.put(product.toLastReadJson());
		} catch (JSONException ex) {
			PlayerApp.logError("PRODUCT_SYNC", ex.getMessage(),
					ex.fillInStackTrace());
		}
		ContentApi.postCloudData(target, data, new ApiCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// matches("") is true only for an empty string, so md5 updates run only when
					// the reply carries a non-empty data payload; the pull runs either way.
					if (response != null
							&& !response.getString("data").matches(""))
					{
						applyMd5Updates(new JSONArray(response.getString("data")));
					}
					pullRemoteChanges(response.getString("msg"));
				} catch (JSONException ex) {
					PlayerApp.logError("PRODUCT_SYNC", ex.getMessage(),
							ex.fillInStackTrace());
				}
			}

			@Override
			public void onError(int statusCode, String message) {
				if (listener != null) {
					listener.onSyncError(statusCode, message);
				}
			}
		});
	}

	// The response lists md5 values in the order the items were sent:
	// bookmarks, then annotations, then the product's read position
	private void applyMd5Updates(JSONArray data) throws JSONException {
		// counter indexes the reply: with 2 bookmarks and 1 annotation, entries 0 and 1 go to the
		// bookmarks, 2 to the annotation and 3 to the product.
		int counter = 0;
		Iterator<Bookmark> lb = bookmarks.iterator();
		BookmarkDao bda = new BookmarkDao();
		while (lb.hasNext()) {
			Bookmark mark = lb.next();
			JSONObject entry = data.getJSONObject(counter);
			mark.hashCode = entry.getString("md5");
			bda.updateBookmark(mark);
			counter++;
		}
		Iterator<Annotation> la = annotations.iterator();
		AnnotationDao ada = new AnnotationDao();
		while (la.hasNext()) {
			Annotation ann = la.next();
			JSONObject entry = data.getJSONObject(counter);
			ann.hashCode = entry.getString("md5");
			ada.updateAnnotation(ann);
			counter++;
		}
		String md5 = data.getString(counter);
		if (md5 != null) {
			JSONObject entry = data.getJSONObject(counter);
			product.md5 = entry.getString("md5");
			ProductRepository productDa = new ProductRepository();
			if (productDa.updateProduct(product)) {
				product.refreshFromDatabase();
			}
		}
	}

	public void pullRemoteChanges(final String msg) {
		ContentApi.getCloudProduct(null, product.getId(),
				new ApiCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						// onSyncComplete is sent with the message from the push reply even if
						// applying changes hit a JSON error, since applyRemoteChanges logs and
						// swallows it.
						applyRemoteChanges(response);
						if (listener != null) {
							listener.onSyncComplete(msg);
						}
					}

					@Override
					public void onError(int statusCode, String message) {
						if (listener != null) {
							listener.onSyncError(statusCode, message);
						}
					}
				});
	}

	private void applyRemoteChanges(JSONObject response) {
		try {
			// A JSON error in any change ends the loop, so changes after it are not applied.
			for (SyncChange change : (ArrayList<SyncChange>) JsonParser.parseSyncChanges(response)) {
				if (change.getType().equals("ANNOTATION")) {
					AnnotationDao ada = new AnnotationDao();
					// A change whose hash is already stored is applied only if it is a DELETE;
					// other actions on a known hash are ignored. An unknown hash is inserted
					// unless it is a DELETE.
					if (ada.existsByHashCode(change.getHash())) {
						if (change.getAction().equals("DELETE"))
							ada.deleteByHashCode(change.getHash());
					}
					else
					{
						if (!change.getAction().equals("DELETE"))
						{
							Annotation ann = new Annotation();
							JSONObject annObj = new JSONObject(change.getData());
							ann.readJson(annObj);
							ann.productId = product.getId();
							ann.hashCode = change.getHash();
							ann.userId = UserSession.getUserId();
							ann.action = change.getAction();
							// Type 0 is stored as a highlight and 1 as a note; any other type is
							// dropped.
							switch (ann.type) {
								case 0:
									ada.addHighlight(ann);
									break;
								case 1:
									ada.addNote(ann);
									break;
							}
						}
					}
				} else if (change.getType().equals("BOOKMARK")) {
					BookmarkDao bda = new BookmarkDao();
					if (bda.existsByHashCode(change.getHash())) {
						if (change.getAction().equals("DELETE"))
							bda.deleteByHashCode(change.getHash());
					} else {
						if (!change.getAction().equals("DELETE")) {
							Bookmark book = new Bookmark();
							JSONObject annObj = new JSONObject(change.getData());
							book.readJson(annObj);
							book.productId = product.getId();
							book.hashCode = change.getHash();
							book.userId = UserSession.getUserId();
							book.action = change.getAction();
							bda.insertBookmarkIfAbsent(book);
						}
					}
				} else if (change.getType().equals("LAST_READ_PAGE")) {
					// The server's position overwrites the local page, sentence and audio time
					// outright, with no comparison to the local values.
					product.md5 = change.getHash();
					JSONObject annObj = new JSONObject(change.getData());
					product.setPageIndex(annObj.getInt("page_index"));
					product.setSentenceIndex(annObj.getInt(
							"page_sentence"));
					product.setAudioTime(annObj.getInt("audio_time"));
					ProductRepository productDa = new ProductRepository();
					if (productDa.updateProduct(product)) {
						product.refreshFromDatabase();
					}
				}
			}
		} catch (JSONException ex) {
			PlayerApp.logError("PRODUCT_SYNC", ex.getMessage(),
					ex.fillInStackTrace());
		}
	}
}
