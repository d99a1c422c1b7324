package cn.sytarex.service.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads contact photos into a byte-keyed LRU cache on a background thread and delivers them
 * through callbacks on the thread that created the manager. That thread needs a Looper because of
 * the Handler field.
 */
public class ContactPhotoManager implements Handler.Callback, CacheTrimListener{

	private static final String LOG_TAG = "ContectPhotoManager";
	private static final int CACHE_SIZE_BYTES = 2048000;
	private static final int MEMORY_THRESHOLD = 671088640;
	private static final int MSG_LOAD_PHOTOS = 1;
	private static final int MSG_CLEANUP = 2;
	private final BitmapLruCache cache;
	private final int trimTarget;
	private final Context context;
	private final ConcurrentHashMap<Long, PhotoRequest> pendingRequests= new ConcurrentHashMap<Long, ContactPhotoManager.PhotoRequest>();
	private boolean queued = false;
	private final Handler handler = new Handler(this);
	private ContactPhotoLoader loader;
	private CacheTrimListener listener;

	private static final Method IS_PROFILE_ID_METHOD;
	static {
		Method method = null;
		try {
			method = ContactsContract.class.getMethod("isProfileId",
					Long.TYPE);
		} catch (NoSuchMethodException e) {
			// not available on this platform version
		}
		IS_PROFILE_ID_METHOD = method;
	}

	private static final String[] PROJECTION = {
	/* 0 */
	ContactsContract.CommonDataKinds.Photo.CONTACT_ID,
	/* 1 */
	ContactsContract.CommonDataKinds.Photo.PHOTO };
	private static final String[] NO_ARGS = new String[0];

	public ContactPhotoManager(Context context) {
		this.context = context;
		// The cache gets the full CACHE_SIZE_BYTES only when total memory reaches
		// MEMORY_THRESHOLD. Example: 2048000 bytes gives a trim target of 1536000; halved, 1024000
		// gives 768000.
		float multiple = DeviceMemory.getTotalMemory() >= MEMORY_THRESHOLD ? 1.0f
				: 0.5f;
		int size = (int) (multiple * CACHE_SIZE_BYTES);
		this.trimTarget = (int) (size * 0.75);
		this.cache = new BitmapLruCache(size);
	}

	public void loadPhoto(long contactId, PhotoCallback callback) {
		// Id 0 is never loaded; it only drops any pending request for it, and the callback is not
		// called.
		if (contactId == 0) {
			pendingRequests.remove(contactId);
		} else {
			addRequest(PhotoRequest.of(callback, contactId));
		}
	}

	private void addRequest(PhotoRequest request) {
		// A cache hit calls back at once, so a later duplicate request for the same id replaces
		// the pending one.
		if (deliverFromCache(request)) {
			pendingRequests.remove(request.getContactId());
		} else {
			pendingRequests.put(request.getContactId(), request);
			scheduleLoad();
		}
	}

	public void clear() {
		pendingRequests.clear();
		cache.evictAll();
	}

	public void removeCachedPhoto(int contactId) {
		cache.remove(contactId);
	}

	public void removeCachedPhoto(Uri photoUri) {
		cache.remove(photoUri);
	}

	public void setListener(CacheTrimListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCacheTrimmed(CacheTrimListener sender) {
		// Ignores its own notification so that trims passed between listeners do not loop back. A
		// null sender marks a local trim after an out-of-memory error, which is forwarded as this.
		if (sender == this) {
			return;
		}
		cache.trimToSize(trimTarget);
		if (listener != null) {
			listener.onCacheTrimmed(sender != null ? sender : this);
		}
	}

	public void onTrimLevel(int level) {
		if (level >= 60) {
			clear();
		}
	}

	public void removeRequest(Long id) {
		if (id != null) {
			pendingRequests.remove(id);
		}
	}

	public void startPreloading() {
		ensureLoaderStarted();
		loader.schedulePreload();
	}

	/**
	 * Runs on the main thread after the loader posts MSG_CLEANUP. Requests whose ids now have
	 * cache entries are completed; any still missing trigger another load.
	 */
	private void drainCompleted() {
		Iterator<Long> i = pendingRequests.keySet().iterator();
		while (i.hasNext()) {
			Long id = i.next();
			PhotoRequest r = pendingRequests.get(id);
			boolean completed = deliverFromCache(r);
			if (completed) {
				i.remove();
			}
		}
		if (!pendingRequests.isEmpty()) {
			scheduleLoad();
		}
	}

	private void scheduleLoad() {
		// The flag collapses many requests into one MSG_LOAD_PHOTOS until it is handled.
		if (!queued) {
			queued = true;
			handler.sendEmptyMessage(MSG_LOAD_PHOTOS);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {
		case MSG_LOAD_PHOTOS:
			// Cleared before loading so requests added during the load can queue a new round.
			queued = false;
			ensureLoaderStarted();
			loader.loadNow();
			break;
		case MSG_CLEANUP:
			drainCompleted();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	private void ensureLoaderStarted() {
		if (loader == null) {
			ContentResolver resolver = context.getContentResolver();
			loader = new ContactPhotoLoader(resolver);
			loader.start();
		}
	}

	private boolean deliverFromCache(PhotoRequest request) {
		BitmapLruCache.BitmapEntry entry = cache.get(request.getKey());
		// An entry with null data counts as delivered with a null image, so contacts with no photo
		// are not queried again.
		if (entry == null) {
			return false;
		}
		Bitmap img = entry.data != null ? decodeCached(entry) : null;
		request.callback.onPhotoLoaded(request.getContactId(), img);
		return true;
	}

	private Bitmap decodeCached(BitmapLruCache.BitmapEntry entry) {
		byte[] data = entry.data;
		if ((data == null) || (data.length == 0)) {
			return null;
		} else {
			// The decoded bitmap is held only through a SoftReference, so it may be decoded again
			// from the stored bytes.
			Bitmap bitmap = entry.bitmapRef == null ? null : entry.bitmapRef.get();
			if (bitmap == null) {
				try {
					bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, null);
					entry.bitmapRef = new SoftReference<Bitmap>(bitmap);

				} catch (OutOfMemoryError e) {
					// On out-of-memory the cache is trimmed and null is returned.
					onCacheTrimmed(null);
				}
			}
			return bitmap;
		}

	}

	private void collectMissing(final Set<Long> destination,
			final Set<String> contIds) {
		destination.clear();
		contIds.clear();

		for (PhotoRequest r : pendingRequests.values()) {
			if (cache.get(r) == null) {
				destination.add(r.contactId);
				contIds.add(String.valueOf(r.contactId));
			}
		}
	}

	private static final class PhotoRequest {

		private final long contactId;
		private final PhotoCallback callback;

		private PhotoRequest(PhotoCallback callback, long id, Uri puri) {
			this.contactId = id;
			this.callback = callback;
		}

		public long getContactId() {
			return contactId;
		}

		public Object getKey() {
			return contactId;
		}

		public static PhotoRequest of(PhotoCallback callback, long contactId) {
			return new PhotoRequest(callback, contactId, null);
		}

		/**
		 * Equality and hash use only contactId; hashCode gives the same value as Long.hashCode.
		 */
		@Override
		public int hashCode() {
			return (int) (this.contactId ^ (this.contactId >>> 32));
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = true;
			if (!(obj instanceof PhotoRequest)) {
				result = false;
			} else {
				PhotoRequest other = (PhotoRequest) obj;
				if (this.contactId != other.contactId) {
					result = false;
				}
			}
			return result;
		}
	}

	public interface PhotoCallback {

		void onPhotoLoaded(long contactId, Bitmap image);
	}

	public static boolean sameUri(Uri a, Uri b) {
		boolean bool = false;
		// Two null URIs are equal; a null and a non-null URI are not.
		if ((a == null) && (b == null)) {
			bool = true;
		} else if ((a != null) && (b != null)) {
			bool = a.equals(b);
		}
		return bool;
	}

	/**
	 * The preload state only moves forward: INITIAL, then LOADING, then DONE. Once DONE, no more
	 * preloads are scheduled.
	 */
	private class ContactPhotoLoader extends HandlerThread implements
			Handler.Callback {

		private static final String THREAD_NAME = "ContactPhotoLoader";
		private static final int STATE_INITIAL = 0;
		private static final int STATE_LOADING = 1;
		private static final int STATE_DONE = 2;

		private static final int MSG_PRELOAD = 0;
		private static final int MSG_FLUSH = 1;

		private static final int PRELOAD_DELAY_MS = 1000;
		private static final int QUERY_LIMIT = 100;
		private static final int BATCH_SIZE = 25;

		private final String limitParam = "limit";
		private final String contactSelection = "mimetype=mimetype AND data15 NOT NULL";
		private final Set<Long> pendingIds = new HashSet<Long>();
		private final Set<String> pendingIdStrings  = new HashSet<String>();
		private final StringBuilder selectionBuilder = new StringBuilder();
		private final List<Long> queuedIds = new ArrayList<Long>();
		private final ContentResolver resolver;

		private Handler handler;
		private int state = STATE_INITIAL;

		public ContactPhotoLoader(ContentResolver resolver) {
			super(THREAD_NAME);
			this.resolver = resolver;
		}

		public void ensureHandler() {
			if (handler == null) {
				// getLooper blocks until the started thread has created its looper.
				handler = new Handler(getLooper(), this);
			}
		}

		public void schedulePreload() {
			if (state == STATE_DONE) {
				return;
			}
			ensureHandler();
			// A pending flush takes priority, and publishPending schedules a preload itself
			// afterwards.
			if (handler.hasMessages(MSG_FLUSH)) {
				return;
			}
			handler.sendEmptyMessageDelayed(MSG_PRELOAD, PRELOAD_DELAY_MS);
		}

		public void loadNow() {
			ensureHandler();
			// Cancels a pending MSG_PRELOAD so explicit requests go before preloading.
			handler.removeMessages(0);
			handler.sendEmptyMessage(MSG_FLUSH);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRELOAD:
				preloadBatch();
				break;
			case MSG_FLUSH:
				publishPending();
				break;
			default:
				break;
			}
			return true;
		}

		private void preloadBatch() {
			if (state == STATE_DONE) {
				return;
			}

			if (state == STATE_INITIAL) {
				queryContactIds();
				if (queuedIds.isEmpty()) {
					state = STATE_DONE;
				} else {
					state = STATE_LOADING;
				}
				schedulePreload();

			} else {
				// Preloading stops for good once the cache grows past the trim target.
				if (cache.size() > trimTarget) {
					state = STATE_DONE;
					return;
				}

				pendingIds.clear();
				pendingIdStrings.clear();
				int idx = queuedIds.size();
				int delivered = 0;
				// Takes up to BATCH_SIZE ids from the end of queuedIds, which are the first rows
				// of the query.
				while ((idx > 0) && (pendingIds.size() < BATCH_SIZE)) {
					delivered++;
					--idx;
					Long id = queuedIds.get(idx);
					pendingIds.add(id);
					pendingIdStrings.add(id.toString());
					queuedIds.remove(idx);
				}
				loadPhotos(true);
				if (idx == 0) {
					state = STATE_DONE;
				}
				Log.v(LOG_TAG, "Preloaded " + delivered
						+ " photos.  Cached bytes: " + cache.size());

				schedulePreload();
			}
		}

		private void queryContactIds() {
			Cursor c = null;
			try {
				Uri uri = ContactsContract.Data.CONTENT_URI
						.buildUpon()
						.appendQueryParameter(limitParam,
								String.valueOf(QUERY_LIMIT)).build();

				c = resolver.query(
						uri,
						(new String[] { ContactsContract.CommonDataKinds.Photo.CONTACT_ID }),
						contactSelection, null,
						"starred DESC, last_time_contacted DESC");
				if (c != null) {
					while (c.moveToNext()) {
						// Inserting at the front reverses the rows, so starred and recently
						// contacted contacts are taken first from the end.
						queuedIds.add(0, c.getLong(0));
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}

		private void publishPending() {
			collectMissing(pendingIds, pendingIdStrings);
			loadPhotos(false);
			schedulePreload();
		}

		private boolean isProfileId(Long contactId) {
			boolean b = false;
			try {
				b = (IS_PROFILE_ID_METHOD != null) ? ((Boolean) IS_PROFILE_ID_METHOD
						.invoke(null, contactId)).booleanValue()
						: false;
			} catch (Exception e) {
			}
			return b;
		}

		private void loadPhotos(boolean preloading) {
			if (pendingIds.isEmpty()) {
				return;
			}
			// Ids loaded on demand are dropped from the preload queue so they are not fetched
			// twice.
			if ((!preloading) && (state == STATE_LOADING)) {
				Iterator<Long> i = pendingIds.iterator();
				while (i.hasNext()) {
					queuedIds.remove(i.next());
				}
				if (queuedIds.isEmpty()) {
					state = STATE_DONE;
				}
			}

			selectionBuilder.setLength(0);
			selectionBuilder.append(ContactsContract.Data.MIMETYPE + "='"
					+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
					+ "' AND data15 NOT NULL");
			selectionBuilder.append(" AND ");
			selectionBuilder
			.append(ContactsContract.CommonDataKinds.Photo.CONTACT_ID)
			.append(" IN(");

			// One placeholder per id; pendingIdStrings holds the same ids as strings in the bind
			// arguments.
			for (int i = 0; i < pendingIds.size(); i++) {
				if (i != 0) {
					selectionBuilder.append(',');
				}
				selectionBuilder.append('?');
			}

			selectionBuilder.append(')');
			
			Cursor cursor = null;
			try {
				cursor = resolver
						.query(ContactsContract.Data.CONTENT_URI,
								PROJECTION,
								selectionBuilder.toString(),
								pendingIdStrings.toArray(NO_ARGS), null);

				if (cursor != null) {
					while (cursor.moveToNext()) {
						Long id = cursor.getLong(0);
						byte[] photo = cursor.getBlob(1);
						storePhoto(id, photo, preloading);
						pendingIds.remove(id);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Remaining ids have no photo row; profile ids are looked up directly
			Iterator<Long> idsWithoutPhotos = pendingIds.iterator();
			while (idsWithoutPhotos.hasNext()) {
				Long id = idsWithoutPhotos.next();
				if (isProfileId(id)) {
					cursor = null;
					try {
						cursor = resolver
								.query(Uri.withAppendedPath(ContentUris.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI, id),
										ContactsContract.Contacts.Photo.CONTENT_DIRECTORY),
										PROJECTION, null, null, null);
						if ((cursor != null) && (cursor.moveToFirst())) {
							id = cursor.getLong(0);
							byte[] photo = cursor.getBlob(1);
							storePhoto(id, photo, preloading);
							continue;
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					// Stored with null data so the request completes with a null image and is not
					// retried.
					storePhoto(id, null, preloading);
				} else {
					storePhoto(id, null, preloading);
				}
			}
			// Tells the main thread to deliver from the cache whatever this round stored.
			ContactPhotoManager.this.handler.sendEmptyMessage(MSG_CLEANUP);
		}

		private void storePhoto(Object key, byte[] content, boolean preloading) {
			BitmapLruCache.BitmapEntry entry = new BitmapLruCache.BitmapEntry(
					content);
			// Only on-demand loads are decoded here, off the main thread; preloaded photos stay as
			// bytes until first use.
			if (!preloading) {
				decodeCached(entry);
			}
			cache.put(key, entry);
			// Once past the trim target, this notifies the listener with this as sender so that
			// its own echo is ignored.
			if ((listener != null) && (cache.size() > trimTarget)) {
				listener.onCacheTrimmed(ContactPhotoManager.this);
			}
		}
	}
	
}
