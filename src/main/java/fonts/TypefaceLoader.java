/*
 * Loads downloadable typefaces through FontsContractCompat and caches each built Typeface in a
 * 16-entry LRU cache keyed by request identifier and style. requestTypeface loads on an executor
 * and merges concurrent requests for one key. The first caller registers a listener list in
 * pendingRequests and starts the load, and later callers only join that list. When the load ends,
 * the list is removed under requestLock and each listener gets the result. requestTypefaceSync
 * loads on the calling thread or waits on the font executor up to a timeout, and both paths report
 * a TypefaceResult through FontCallback.
 */
package fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontInfo;

import payment.PaymentResultListener;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

abstract class TypefaceLoader {
    /**
     * Holds at most 16 typefaces under keys of the form "<identifier>-<style>". Only successful
     * loads are put here.
     */
    static final LruCache typefaceCache = new LruCache(16);

    /**
     * Shared executor for requestTypefaceSync's timed path, and for requestTypeface when the
     * caller passes no executor.
     */
    private static final ExecutorService fontExecutor = FontExecutors.createExecutor("fonts-androidx", 10, 10000);

    /**
     * Guards pendingRequests: registering a listener and removing a finished key's list both take
     * this lock, so a listener cannot join a list that has already been taken for notification.
     */
    static final Object requestLock = new Object();

    // Callbacks waiting for a load in progress, keyed by cache key
    static final SimpleArrayMap pendingRequests = new SimpleArrayMap();

    /**
     * Style is part of the key, so one font identifier in two styles is cached twice; identifier
     * "x" with style 1 gives "x-1".
     */
    private static String buildCacheKey(FontRequest fontRequest, int style) {
        return fontRequest.getIdentifier() + "-" + style;
    }

    /**
     * Reduces a fetch result to one code. Provider status 1 gives -2 and any other nonzero status
     * gives -3. An empty or null font array gives 1. Otherwise the first font with a nonzero
     * result code decides: its code if positive, -3 if negative. If none of these apply the result
     * is 0.
     */
    private static int getResultCode(FontFamilyResult fontProviderResult) {
        int code = fontProviderResult.getStatusCode();
        if (code != 0) {
            return fontProviderResult.getStatusCode() != 1 ? -3 : -2;
        }
        FontInfo[] fonts = fontProviderResult.getFonts();
        if (fonts == null || fonts.length == 0) {
            return 1;
        }
        for (FontInfo fontEntry : fonts) {
            code = fontEntry.getResultCode();
            if (code != 0) {
                return code < 0 ? -3 : code;
            }
        }
        return 0;
    }

    /**
     * A cache hit returns without fetching. A null from createFromFontInfo becomes -3 and a
     * missing provider package becomes -1. Failed loads are never cached, so the next request for
     * the key fetches again.
     */
    static TypefaceResult fetchTypeface(String cacheKey, Context context, FontRequest fontRequest, int style) {
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }
        try {
            FontFamilyResult fontResult = FontsContractCompat.fetchFonts(context, null, fontRequest);
            int resultCode = getResultCode(fontResult);
            if (resultCode != 0) {
                return new TypefaceResult(resultCode);
            }
            Typeface created = TypefaceCompat.createFromFontInfo(context, null, fontResult.getFonts(), style);
            if (created != null) {
                typefaceCache.put(cacheKey, created);
                return new TypefaceResult(created);
            }
            return new TypefaceResult(-3);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(-1);
        }
    }

    /**
     * Returns a typeface only on a cache hit, and in that case the callback also fires before
     * returning. Otherwise it returns null and the callback fires when the executor's completion
     * listener runs.
     */
    static Typeface requestTypeface(Context context, FontRequest fontRequest, int style, Executor executor, final FontCallback fontCallback) {
        final String cacheKey = buildCacheKey(fontRequest, style);
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            fontCallback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }
        // Wraps the caller's callback so that a null result reaches it as code -3 instead of null.
        PaymentResultListener replyCallback = new PaymentResultListener() {
            @Override
            public void onPaymentResult(Object o) {
                TypefaceResult typefaceResult = (TypefaceResult) o;
                if (typefaceResult == null) {
                    typefaceResult = new TypefaceResult(-3);
                }
                fontCallback.onTypefaceResult(typefaceResult);
            }
        };
        synchronized (requestLock) {
            ArrayList waiting = (ArrayList) pendingRequests.get(cacheKey);
            // A load for this key is already running, so the caller joins its listener list and no
            // second load starts.
            if (waiting != null) {
                waiting.add(replyCallback);
                return null;
            } else {
                ArrayList callbacks = new ArrayList();
                callbacks.add(replyCallback);
                pendingRequests.put(cacheKey, callbacks);
            }
        }
        final Context context2 = context;
        final FontRequest fontRequest2 = fontRequest;
        final int finalStyle = style;
        // Catching every Throwable turns any failure into a -3 result, so the completion listener
        // still gets a value to hand to the waiting callbacks.
        FontExecutors.execute(executor == null ? fontExecutor : executor, new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                try {
                    return fetchTypeface(cacheKey, context2, fontRequest2, finalStyle);
                } catch (Throwable th) {
                    return new TypefaceResult(-3);
                }
            }
        }, new PaymentResultListener() {
            @Override
            public void onPaymentResult(Object typefaceResult) {
                ArrayList callbacks;
                synchronized (requestLock) {
                    SimpleArrayMap requests = pendingRequests;
                    callbacks = (ArrayList) requests.get(cacheKey);
                    if (callbacks == null) {
                        return;
                    }
                    // The list is detached under the lock but notified outside it. Callbacks
                    // therefore run without holding requestLock, and a request arriving now starts
                    // a fresh load with a new list.
                    requests.remove(cacheKey);
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    ((PaymentResultListener) callbacks.get(i)).onPaymentResult(typefaceResult);
                }
            }
        });
        return null;
    }

    /**
     * Unlike requestTypeface, this path never touches pendingRequests, so it can load a key at the
     * same time as an asynchronous request for it. Interruption while waiting reports -3 and
     * returns null.
     */
    static Typeface requestTypefaceSync(Context context, FontRequest fontRequest, FontCallback fontCallback, int style, int timeout) {
        final String cacheKey = buildCacheKey(fontRequest, style);
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            fontCallback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        } else if (timeout == -1) {
            // A timeout of -1 loads on the calling thread
            TypefaceResult result = fetchTypeface(cacheKey, context, fontRequest, style);
            fontCallback.onTypefaceResult(result);
            return result.typeface;
        } else {
            final Context context2 = context;
            final FontRequest fontRequest2 = fontRequest;
            final int finalStyle = style;
            try {
                if (false) {
                    throw (InterruptedException) null;
                }
                TypefaceResult typefaceResult = FontExecutors.submitAndWait(fontExecutor, new Callable<TypefaceResult>() {
                    @Override
                    public TypefaceResult call() {
                        return TypefaceLoader.fetchTypeface(cacheKey, context2, fontRequest2, finalStyle);
                    }
                }, timeout);
                fontCallback.onTypefaceResult(typefaceResult);
                return typefaceResult.typeface;
            } catch (InterruptedException e) {
                fontCallback.onTypefaceResult(new TypefaceResult(-3));
                return null;
            }
        }
    }

    /**
     * Holds either a typeface with code 0 or a null typeface with the nonzero code that
     * getResultCode or fetchTypeface produced. isSuccessful tests only the code.
     */
    static final class TypefaceResult {
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(int resultCode) {
            typeface = null;
            this.resultCode = resultCode;
        }

        boolean isSuccessful() {
            return resultCode == 0;
        }

        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            resultCode = 0;
        }
    }
}
