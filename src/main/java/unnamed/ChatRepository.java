/*
 * Wraps a chat engine for the UI layer. Most public methods forward straight to the engine, while
 * the rest add null and empty guards, publish tracking events around sends, joins and reads, turn
 * bitmaps into PNG bytes, or read avatars from the avatar cache. Several asynchronous engine
 * results are re-posted through a Handler created with the repository, so those callbacks run on
 * the constructing thread's looper; loadUserAvatar and decodeInBackground instead call back on
 * whatever thread delivers the result. Static helpers hash strings with SHA-256 and encrypt
 * through CryptUtil with a shared salt.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;
import net.syronix.channels.CryptUtil;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.MessageAttachment;
import net.syronix.channels.PushMessage;
import net.syronix.channels.SocketChatEngine;

public class ChatRepository {
    /**
     * Fixed salt bytes, encoded with the platform default charset. They are appended last in
     * hashCredentials and passed to both CryptUtil.encrypt calls, so changing them changes every
     * hash and ciphertext those produce.
     */
    private static final byte[] SALT = "SALT_PLACEHOLDER".getBytes();
    private final Context context;
    private final EventPublisher publisher;
    private final DownloadDispatcher downloadDispatcher;
    private final ChatEngine engine;
    private final AvatarCache imageCache;
    /**
     * Created during field initialization on the constructing thread, so that thread needs a
     * Looper. Every handler.post below runs its callback on that looper's thread.
     */
    private final Handler handler = new Handler();
    private static final Object LOCK = new Object();

    public ChatRepository(Context context, ChatEngine engine, EventPublisher publisher, DownloadDispatcher downloadDispatcher, AvatarCache imageCache, BackgroundExecutor executor) {
        this.context = context;
        this.publisher = publisher;
        this.downloadDispatcher = downloadDispatcher;
        this.engine = engine;
        this.imageCache = imageCache;
        // Runs after all final fields are assigned, so the binder receives a fully wired instance
        // even though the constructor has not yet returned.
        RepositoryBinder.bind(this, executor);
    }

    /**
     * Produces a 64-character lowercase hex string. It hashes the value's default-charset bytes
     * followed by a 51-byte embedded secret with SHA-256, hex-encodes that digest, then hashes the
     * hex text again. Returns null only when SHA-256 is unavailable; a null value throws
     * NullPointerException.
     */
    public static String hashWithSecret(String value) {
        byte[] secret = new byte[51];
        int pos = 0;
        int index = 0;
        // decode the hex-encoded secret into bytes
        while (pos < 102) {
            // Each iteration consumes two hex digits: the first becomes the high nibble and the
            // second is ORed in as the low nibble, so digits a and 3 give 0xa3. The 102 digits
            // fill the 51 slots exactly.
            int high = Character.digit("4164766572746973696e6735637265656e7361766572357570706f7274734578706572696d656e74616c4d656469615031616e"
                    .charAt(pos), 16) << 4;
            pos++;
            int combined = Character.digit("4164766572746973696e6735637265656e7361766572357570706f7274734578706572696d656e74616c4d656469615031616e"
                    .charAt(pos), 16) | high;
            pos++;
            secret[index] = (byte) (combined & 0xff);
            index++;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(value.getBytes());
            // The secret is fed after the value, so the digest covers the value bytes first and
            // then the secret bytes.
            digest.update(secret);
            byte[] firstHash = digest.digest();
            StringBuilder builder = new StringBuilder();
            int length = firstHash.length;
            for (int i = 0; i < length; i++) {
                // The & 0xff maps negative bytes to 0-255 before formatting; without it a byte of
                // -1 would format as ffffffff instead of ff.
                builder.append(String.format("%02x", Integer.valueOf(firstHash[i] & 0xff)));
            }
            MessageDigest secondDigest = MessageDigest.getInstance("SHA-256");
            // The second round hashes the 64 ASCII hex characters, not the raw 32-byte digest, so
            // the result differs from hashing the digest bytes directly.
            secondDigest.update(builder.toString().getBytes());
            byte[] secondHash = secondDigest.digest();
            // Clearing the reused builder keeps the first hex string out of the returned value.
            builder.setLength(0);
            int secondLength = secondHash.length;
            for (int i = 0; i < secondLength; i++) {
                builder.append(String.format("%02x", Integer.valueOf(secondHash[i] & 0xff)));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            return null;
        }
    }

    /**
     * Returns the hex SHA-256 of first, second and SALT bytes, concatenated in that order with no
     * separator between them. Returns null if SHA-256 is unavailable.
     */
    public static String hashCredentials(String first, String second) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(first.getBytes());
            digest.update(second.getBytes());
            digest.update(SALT);
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            int length = hash.length;
            for (int i = 0; i < length; i++) {
                builder.append(String.format("%02x", Integer.valueOf(hash[i] & 0xff)));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException exception) {
            return null;
        }
    }

    /**
     * Static access to the private postList, so code holding a repository reference can hand a
     * list to a callback on the handler thread.
     */
    public static void deliverList(ChatRepository repository, Callback2 callback, List list) {
        repository.postList(callback, list);
    }

    /**
     * Static access to the private postDialogs, with the same handler-thread delivery.
     */
    public static void deliverDialogs(ChatRepository repository, Callback2 callback, ChatDialog[] dialogs) {
        repository.postDialogs(callback, dialogs);
    }

    /**
     * Returns the cached bitmap when the cache yields one. Otherwise it asks the engine to fetch
     * the avatar for dialogId and returns null, so callers must cope with null on a cache miss. A
     * non-empty path or a non-null hash is enough to attempt the lookup.
     */
    private Bitmap loadAvatar(long dialogId, String avatarPath, byte[] avatarHash, boolean loadIfMissing) {
        if (TextUtils.isEmpty(avatarPath) && avatarHash == null) {
            return null;
        }
        CachedImage data = imageCache.get(avatarPath, avatarHash, loadIfMissing);
        if (data != null) {
            Bitmap avatar = data.bitmap;
            if (avatar != null) {
                return avatar;
            }
        }
        engine.requestAvatar(avatarPath, avatarHash, dialogId);
        return null;
    }

    /**
     * Hands the list to the callback unchanged; it is invoked from the Runnable that postList
     * queues.
     */
    private static void encryptWithKeys(Callback2 callback, List list){
        callback.onResult(list);
    }

    /**
     * A null callback drops the list silently. Otherwise delivery is queued on the handler, so it
     * never runs before this method returns, even when called on the handler's own thread.
     */
    private void postList(final Callback2 callback, final List list) {
        if (callback != null) {
            handler.post(() -> encryptWithKeys(callback, list));
        }
    }

    /**
     * Decodes in two passes. A bounds-only pass reads the dimensions, then a real decode runs with
     * inSampleSize from calculateSampleSize for an 8192x8192 target. Returns null for a null
     * context or uri, for non-positive dimensions, or when any exception is thrown while decoding.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first call fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapLoader.decodeBitmap(uri, context, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = calculateSampleSize(options, 8192, 8192);
            // This must be cleared before the second call, or that call would again return only
            // bounds.
            options.inJustDecodeBounds = false;
            return BitmapLoader.decodeBitmap(uri, context, options);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Hands the array to the callback unchanged; it is invoked from the Runnable that postDialogs
     * queues.
     */
    private static void encryptWithSalt(Callback2 callback, ChatDialog[] array) {
        callback.onResult(array);
    }

    /**
     * Same delivery rule as postList: a null callback is ignored, otherwise delivery is queued on
     * the handler.
     */
    private void postDialogs(final Callback2 callback, final ChatDialog[] array) {
        if (callback != null) {
            handler.post(() -> encryptWithSalt(callback, array));
        }
    }

    /**
     * Returns PNG bytes, or null when the bitmap is null or compress reports failure. A caught
     * IOException also yields null.
     */
    private byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream)) {
                byte[] bytes = byteArrayOutputStream.toByteArray();
                return bytes;
            }
        }
        catch (IOException ignored) {
        }
        return null;
    }

    public boolean deleteMessage(final ChatDialog dialog, final long id) {
        return engine.deleteMessage(dialog, id);
    }

    public void resetDownloads() {
        downloadDispatcher.setMode(0);
    }

    /**
     * A null dialog counts as success. The read event is published only when unreadCount is
     * positive, but markRead is called for every non-null dialog and its result is returned.
     */
    public boolean markDialogRead(final ChatDialog dialog) {
        if (dialog == null) {
            return true;
        }
        if (dialog.unreadCount > 0) {
            publisher.publish(new ChatReadRequestFactory().createReadRequest(dialog.type));
        }
        return engine.markRead(dialog.id);
    }

    /**
     * The send event is published with the true flag before the attachment is added, so it goes
     * out even when addAttachment fails. 0 is passed as the engine's first argument, and true is
     * returned only for a positive engine result.
     */
    public boolean sendAttachment(final ChatDialog dialog, final Uri uri) {
        boolean val = false;
        if (dialog != null && uri != null && this.context != null) {
            publisher.publish(new SendMessageEventFactory().create(dialog.type, true));
            final long size = this.engine.addAttachment(0L, dialog.id, uri);
            if (size > 0L) {
                val = true;
            }
        }
        return val;
    }

    /**
     * A null dialog returns true without contacting the engine.
     */
    public boolean setDialogMuted(final ChatDialog dialog, final boolean muted) {
        if (dialog == null) {
            return true;
        }
        return this.engine.setMuted(dialog.id, muted);
    }

    /**
     * Returns false for a null dialog before touching the engine. A null uri list is treated as
     * empty, which makes the event flag false. Every attachment is registered with the same now
     * value that is then passed to engine.sendMessage. For example, two uris give a two-element
     * array in list order plus one send call sharing that timestamp.
     */
    public boolean sendMessage(final ChatDialog dialog, final String s, List<Uri> uriMessage, final Long l) {
        if (dialog == null) {
            return false;
        }
        if (uriMessage == null) {
            uriMessage = new ArrayList<>();
        }
        final boolean notEmpty = uriMessage.size() > 0;

        final TrackedEvent event = new SendMessageEventFactory().create(dialog.type, notEmpty);
        this.publisher.publish(event);

        final long now = System.currentTimeMillis();
        final long[] array = new long[uriMessage.size()];
        for (int i = 0; i < uriMessage.size(); ++i) {
            array[i] = this.engine.addAttachment(now, dialog.id, uriMessage.get(i));
        }

        return this.engine.sendMessage(now, dialog, s, array, l);
    }

    public String getDialogSubtitle(final long dialogId) {
        return this.engine.dialogSubTitle(dialogId);
    }

    /**
     * The engine is consulted only when the dialog's permissions field is 0 and a current user
     * exists; otherwise the result is false. The user copy serves only as that existence check.
     */
    public boolean canPostTo(final ChatDialog dialog) {
        boolean b = false;
        ChatUser currentUser = this.getCurrentUserCopy();
        if (dialog != null && dialog.permissions == 0 && currentUser != null) {
            b = this.engine.canPostTo(dialog);
        }

        return b;
    }

    public void removeDialog(final long id) {
        this.engine.removeDialog(id);
    }

    public void reloadData() {
        this.engine.reloadData();
    }

    public ChatUser getDialogUser(final long id, final int i, final int[] value) {
        return this.engine.dialogUser(id, i, value);
    }

    public boolean updateCredentials(final String login, final String password) {
        return this.engine.updateCredentials(login, password);
    }

    public int getDialogUsersCount(final long id){
        return this.engine.dialogUsersCount(id);
    }

    public boolean registerAccount(final String s, final String s2, final String s3) {
        return this.engine.registerAccount(s, s2, s3);
    }

    public int getDialogsCount() {
        return this.engine.dialogsCount();
    }

    public boolean searchChats(final String query, List<ChatDialog> result) {
        return this.engine.nativeSearchChatsLocal(query, result);
    }

    /**
     * Returns null when any of the three strings is null or empty. Otherwise it encrypts local's
     * bytes with key's bytes and SALT through CryptUtil.
     */
    public static String encryptWithSalt(String local, String key, String extra) {
        if (TextUtils.isEmpty(local)) {
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        return CryptUtil.encrypt(local.getBytes(), key.getBytes(), ChatRepository.SALT);
    }

    /**
     * Null or empty input in any argument gives null. Otherwise the default-charset bytes of all
     * three strings go to CryptUtil in password, login, saltStr order, followed by SALT.
     */
    public static String encryptWithKeys(String password, String login, String saltStr) {
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        if (TextUtils.isEmpty(login)) {
            return null;
        }
        if (TextUtils.isEmpty(saltStr)) {
            return null;
        }
        return CryptUtil.encrypt(password.getBytes(), login.getBytes(), saltStr.getBytes(), SALT);
    }

    public void resetComposite() {
        this.engine.resetCompletedComposite();
    }

    public boolean uploadFile(final long id, final int type, final File file) {
        return this.engine.uploadFile(id, type, file);
    }

    public void saveCaches() {
        this.engine.saveCaches();
    }

    public void applyFilter(final String query) {
        this.engine.filter(query);
    }

    public boolean hasPermission(final String s, final int flag) {
        return this.engine.hasPermission(s, flag);
    }

    public final long getFilteredCount() {
        return this.engine.filteredCount();
    }

    public boolean setDialogFlag(final String s, final int flag) {
        return this.engine.setDialogFlag(s, flag);
    }

    public final ChatMessage getFilteredMessage(final long filteredIndex) {
        return this.engine.filteredGet(filteredIndex);
    }

    /**
     * The bitmap is PNG-encoded first; a null bitmap or failed compression passes null bytes to
     * the engine.
     */
    public void setDialogAvatar(final long id, final Bitmap bmp) {
        this.engine.setDialogAvatar(id, toPngBytes(bmp));
    }

    public long findFilterPosition(final long messageId) {
        return this.engine.findPositionInFilterById(messageId);
    }

    public void selectDialog(final long id) {
        this.engine.setCurrentDialog(id);
    }

    public boolean containsRange(final int a, final int b) {
        return this.engine.containsRange(a, b);
    }

    public void updateSession(String sessionId) {
        this.engine.updateSession(sessionId);
    }

    /**
     * Guards against a null dialog before any field access. On a cache miss, loadAvatar starts an
     * engine request and this returns null.
     */
    public Bitmap getDialogAvatar(ChatDialog dialog, boolean isLoadIfMissing) {
        if (dialog == null || (TextUtils.isEmpty(dialog.avatar) && dialog.avatarHash == null)) {
            return null;
        }
        return this.loadAvatar(dialog.id, dialog.avatar, dialog.avatarHash, isLoadIfMissing);
    }

    /**
     * Both engine outcomes are re-posted to the handler thread. An error reaches the caller as
     * onResult(FALSE), so the caller's onError is never invoked. A null callback is tolerated on
     * both paths.
     */
    public void updateDialogAccess(long dialogId, boolean isChecked, Callback2<Boolean> callback) {
        this.engine.updateDialogAccess(dialogId, isChecked, new Callback2<Boolean>() {
            @Override
            public void onError(Exception exception) {
                handler.post(() -> notifyFalse(callback));
            }

            private static void notifyFalse(Callback2 listener) {
                if (listener != null) {
                    listener.onResult(Boolean.FALSE);
                }
            }

            @Override
            public void onResult(Boolean result) {
                handler.post(() -> notifyResult(callback, result));
            }

            private static void notifyResult(Callback2 listener, Boolean result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Only a non-empty avatar path is looked up, with a null hash, and 0 is passed as the dialog
     * id for any engine request.
     */
    public Bitmap getUserAvatar(ChatUser user, boolean load) {
        if (user == null || TextUtils.isEmpty(user.avatar)) {
            return null;
        }
        return this.loadAvatar(0L, user.avatar, null, load);
    }

    public void setResources(Resources resources) {
        this.engine.setResources(resources);
    }


    /**
     * Cache-only lookup: it passes true for loadIfMissing but never calls the engine, so a miss
     * simply returns null.
     */
    public Bitmap getCachedDialogAvatar(ChatDialog dialog) {
        if (dialog == null || (TextUtils.isEmpty(dialog.avatar) && dialog.avatarHash == null)) {
            return null;
        }
        CachedImage data = this.imageCache.get(dialog.avatar, dialog.avatarHash, true);
        if (data != null) {
            Bitmap avatar = data.bitmap;
            if (avatar != null) {
                return avatar;
            }
        }
        return null;
    }

    /**
     * If the engine already has a nonzero current user id, the callback runs at once on this
     * thread. Otherwise the decision is deferred to runWhenReady, and the callback fires only when
     * getLoginState() is not 2; with state 2 it is never called. The result is true only for an
     * existing dialog that passes hasPermissionWriter and fails the system-user check.
     */
    public void checkReplyAllowed(long dialogId, PushMessage message, PushCallback callback) {
        engine.ensureStarted(4000);
        if (engine.currentUserId() != 0L) {
            ChatDialog dialog = engine.dialogById(dialogId);
            callback.onResult(message, dialog != null && dialog.hasPermissionWriter() && !dialog.isMql5SystemUser());
            return;
        }
        // the user is not known yet, so decide once the engine is ready
        engine.runWhenReady(new Runnable() {
            @Override
            public void run() {
                // The dialog is looked up again when the Runnable runs, so the answer reflects
                // engine state at that moment rather than at the original call.
                if (ChatRepository.this.getLoginState() != 2) {
                    ChatDialog dialog = ChatRepository.this.engine.dialogById(dialogId);
                    callback.onResult(message, dialog != null && dialog.hasPermissionWriter() && !dialog.isMql5SystemUser());
                }
            }
        });
    }

    /**
     * Cache-only lookup for a user avatar by path, with no hash; a miss returns null and no fetch
     * is requested.
     */
    public Bitmap getCachedUserAvatar(ChatUser user) {
        if (user == null || TextUtils.isEmpty(user.avatar)) {
            return null;
        }
        CachedImage data = this.imageCache.get(user.avatar, null, true);
        if (data != null) {
            Bitmap avatar = data.bitmap;
            if (avatar != null) {
                return avatar;
            }
        }
        return null;
    }

    /**
     * Uses the same preconditions as canPostTo. The join event is published only after the engine
     * reports success, so failed or skipped joins publish nothing.
     */
    public boolean joinDialog(final ChatDialog dialog) {
        boolean b = false;
        final ChatUser currentUser = this.getCurrentUserCopy();
        if (dialog != null && dialog.permissions == 0 && currentUser != null) {
            b = this.engine.joinDialog(dialog);
            if (b) {
                this.publisher.publish(new JoinDialogEventFactory().create(dialog.type));
            }
        }
        return b;
    }

    /**
     * Results and errors are both re-posted to the handler thread. An error becomes a new empty
     * list, so the caller never sees onError and receives an empty list on both failure and no
     * users.
     */
    public void loadUsers(Callback2<List<ChatUser>> callback) {
        this.engine.loadUsers(new Callback2<List<ChatUser>>() {
            private static void notifyList(Callback2 listener, List list) {
                if (listener != null) {
                    listener.onResult(list);
                }
            }

            private static void notifyEmpty(Callback2 listener) {
                if (listener != null) {
                    listener.onResult(new ArrayList<>());
                }
            }

            @Override
            public void onResult(List<ChatUser> list) {
                ChatRepository.this.handler.post(() -> notifyList(callback, list));
            }

            @Override
            public void onError(Exception exc) {
                ChatRepository.this.handler.post(() -> notifyEmpty(callback));
            }
        });
    }

    public void shutdownEngine() {
        this.engine.shutdown();
    }

    public final boolean isDialogLoaded(final long id) {
        return this.engine.isDialogLoaded(id);
    }

    /**
     * Sends the enum constant's ordinal, so reordering ImageType constants changes the value the
     * engine receives.
     */
    public boolean addMiniature(final ImageType imageType, final byte[] array, final byte[] array2, final int n, final int n2) {
        return this.engine.addMiniature(imageType.ordinal(), array, array2, n, n2);
    }

    public boolean validateLogin(final String s, final String s2, final String s3) {
        return this.engine.validateLogin(s, s2, s3);
    }

    public boolean isDialogOpen(final long id) {
        return this.engine.isDialogOpen(id);
    }

    public void loadSearchResults(String query, Callback2<List<ChatDialog>> callback) {
        this.engine.searchDialogs(query, new SearchResultsCallback(this, callback));
    }

    public final int getUnreadCount(final long dialogId) {
        return this.engine.unreadCount(dialogId);
    }

    /**
     * Casts the engine to SocketChatEngine; any other engine implementation throws
     * ClassCastException here.
     */
    public String getNativeToken() {
        return ((SocketChatEngine) this.engine).nativeToken();
    }

    public long getUnreadTotal(final short n) {
        return this.engine.unreadTotal(n);
    }

    public boolean loadDialogs(final boolean b, final List<Object> list) {
        return this.engine.nativeGetDialogs(b, list);
    }

    /**
     * Stores the bitmap under the dialog's avatar path and hash. It is skipped when either
     * argument is null or the dialog has neither key, matching the guard used by the lookups.
     */
    public void cacheAvatar(ChatDialog dialog, Bitmap bitmap) {
        if (dialog == null || bitmap == null || (TextUtils.isEmpty(dialog.avatar) && dialog.avatarHash == null)) {
            return;
        }
        imageCache.put(dialog.avatar, dialog.avatarHash, bitmap);
    }

    public ChatUser getUserById(final long id) {
        return this.engine.userById(id);
    }

    /**
     * Nothing is posted to the handler here: the callback runs on whichever thread the engine
     * calls back on. A null byte array yields onResult(null), and undecodable data also yields a
     * null bitmap from decodeByteArray. Only a thrown exception is routed to onError.
     */
    public void loadUserAvatar(final long id, byte[] array, Callback2<Bitmap> callback) {
        engine.loadUserAvatar(id, array, new Callback2<byte[]>() {
            @Override
            public void onResult(byte[] value) {
                try {
                    Bitmap image = value != null ? BitmapFactory.decodeByteArray(value, 0, value.length) : null;
                    if (callback != null) {
                        callback.onResult(image);
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onError(ex);
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                if (callback != null) {
                    callback.onError(ex);
                }
            }
        });
    }

    public String getUserName(final long n) {
        return this.engine.userName(n);
    }

    /**
     * Does not touch imageCache; it asks the engine to fetch the avatar with the dialog id
     * whenever a path or hash exists.
     */
    public void cacheDialogAvatar(ChatDialog dialog) {
        if (dialog == null || (TextUtils.isEmpty(dialog.avatar) && dialog.avatarHash == null)) {
            return;
        }
        engine.requestAvatar(dialog.avatar, dialog.avatarHash, dialog.id);
    }

    /**
     * Passes the user's id in the argument position that loadAvatar fills with a dialog id, and
     * passes no hash.
     */
    public void cacheUserAvatar(ChatUser user) {
        if (user == null || TextUtils.isEmpty(user.avatar)) {
            return;
        }
        engine.requestAvatar(user.avatar, null, user.id);
    }

    /**
     * Starts a new thread on each call, so decodeAndDeliver's callback runs on that worker thread,
     * not on the handler thread.
     */
    public void decodeInBackground(ImageType imageType, byte[] bytes, Callback2<Bitmap> callback) {
        new Thread(() -> decodeAndDeliver(imageType, bytes, callback)).start();
    }

    /**
     * The engine first converts the input bytes for imageType, given a two-element int array, and
     * the returned bytes are then decoded with BitmapFactory. A null engine result is reported as
     * onError(null), so callbacks must accept a null exception.
     */
    private void decodeAndDeliver(ImageType imageType, byte[] bytes, Callback2<Bitmap> callback) {
        int[] arr = new int[2];
        byte[] bytes1 = engine.decodeImage(imageType, bytes, arr);
        if (bytes1 != null && callback != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes1, 0, bytes1.length);
            callback.onResult(bitmap);
        } else if (callback != null) {
            callback.onError(null);
        }
    }

    public ChatMessage getMessage(final long filteredIndex) {
        return this.engine.getMessage(filteredIndex);
    }

    /**
     * The locale is reduced to an integer language code by LocaleCodec before the engine query.
     */
    public void loadDialogsForLocale(Locale locale, Callback2<ChatDialog[]> callback) {
        int locale2 = LocaleCodec.encodeLanguage(locale);

        this.engine.loadDialogsForLanguage(locale2, new LocaleDialogsCallback(this, callback));
    }

    public AttachmentImage getAttachmentImage(MessageAttachment attachment) {
        if (attachment != null && attachment.isImage()) {
            return engine.getAttachmentImage(attachment);
        }
        return null;
    }

    public final boolean isLoggedIn() {
        return this.engine.isLoggedIn();
    }

    public final long getCurrentUserId() {
        return this.engine.currentUserId();
    }

    public final long getMessagesCount(final long c) {
        return this.engine.messagesCount(c);
    }

    /**
     * Queries the engine with the current login, which is null when no user record exists.
     */
    public final int getLoginState() {
        return this.engine.loginState(this.getCurrentLogin());
    }

    /**
     * Adds one to inSampleSize for each halving of both sides, until both sides are below twice
     * the requested size or a halved side reaches 0. Example: for 20000x20000 against 8192,
     * neither side is below 16384, so both halve to 10000 and the sample size becomes 2. Since
     * 10000 is below 16384, 2 is returned. Images already under 16384 on both sides get 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int w2;
        int inSampleSize = 1;
        int h = options.outHeight;
        int w = options.outWidth;

        while ( true )
        {
            if (h < reqHeight * 2 && w < reqWidth * 2) {
                return inSampleSize;
            }
            // Height is halved in place and width into w2. The zero check ends the loop for tiny
            // sides, and w is updated only after both checks pass.
            if (((h /= 2)==0) || ((w2 = w / 2) == 0)) {
                return inSampleSize;
            }

            ++inSampleSize;
            w = w2;
        }
    }

    public boolean addUser(final long n, final ChatUser chatUser) {
        return this.engine.addUser(n, chatUser);
    }

    public boolean updateUserRights(final ChatDialog chatDialog, final ChatUser chatUser, final int n) {
        return this.engine.updateUserRights(chatDialog, chatUser, n);
    }

    public ChatDialog getDialogAt(final int n) {
        return this.engine.dialog(n);
    }

    public boolean setUserRights(final long n, final ChatUser chatUser, final int n2) {
        return this.engine.setUserRights(n, chatUser, n2);
    }

    public boolean isDialogSubscribed(final ChatDialog chatDialog) {
        return chatDialog != null && this.engine.isSubscribed(chatDialog.id);
    }

    /**
     * Builds a new ChatUser from only id, login, name and avatar, so callers get a separate object
     * rather than the engine's record. Returns null when the engine has no current user record.
     */
    public final ChatUser getCurrentUserCopy() {
        final ChatUser currentUserRecord = this.engine.currentUserRecord();
        if (currentUserRecord == null) {
            return null;
        }
        return new ChatUser(currentUserRecord.id, currentUserRecord.login, currentUserRecord.name, currentUserRecord.avatar);
    }

    public boolean searchMessages(final String s, final boolean b, final List<ChatMessage> list) {
        return this.engine.nativeMessagesSearch(s, b, list);
    }

    public boolean isUserInDialog(final ChatDialog chatDialog, final ChatUser chatUser) {
        return chatDialog != null && chatUser != null && this.engine.isUserInDialog(chatDialog.id, chatUser.id);
    }

    public void clearSession() {
        this.engine.clearSession();
    }

    public final String getCurrentLogin() {
        final ChatUser currentUserRecord = this.engine.currentUserRecord();
        if (currentUserRecord == null) {
            return null;
        }
        return currentUserRecord.login;
    }

    public final ChatMessage getMessageAt(final long n, final int n2) {
        return this.engine.messagesGet(n, n2);
    }

    public ChatDialog getPrivateDialog(final ChatUser chatUser) {
        return this.engine.getPrivateDialog(chatUser);
    }

    public boolean setCredentials(String login, String password) {
        return engine.setCredentials(login, password);
    }

    public ChatDialog getDialogById(long id) {
        return engine.dialogById(id);
    }

    public boolean updateDialog(long id, String name, boolean isPublic, boolean isClosed, boolean isEnabled, String description, String links, String inviteLink, int language) {
        return this.engine.updateDialog(id, name, isPublic, isClosed, isEnabled, description, links, inviteLink, language);
    }

    public boolean canEditDialog(ChatDialog dialog) {
        return this.engine.canEditDialog(dialog);
    }

    public boolean canDeleteDialog(ChatDialog dialog) {
        return this.engine.canDeleteDialog(dialog);
    }

    /**
     * Re-reads the dialog and resubmits all of its current fields through updateDialog, changing
     * only the enabled flag to true; isLimited fills the isClosed slot. Returns false without an
     * update when the dialog is not found.
     */
    public boolean publishDialog(long id) {
        ChatDialog dialog = this.getDialogById(id);
        if (dialog == null) {
            return false;
        }
        return this.updateDialog(id, dialog.name, dialog.isPublic(), dialog.isLimited(), true, dialog.description, dialog.links, dialog.inviteLink, dialog.language);
    }

    /**
     * Same as publishDialog, with the enabled flag set to false.
     */
    public boolean unpublishDialog(long id) {
        ChatDialog dialog = this.getDialogById(id);
        if (dialog == null) {
            return false;
        }
        return this.updateDialog(id, dialog.name, dialog.isPublic(), dialog.isLimited(), false, dialog.description, dialog.links, dialog.inviteLink, dialog.language);
    }

    /**
     * The optional bitmap becomes PNG bytes, or null when it is absent or cannot be compressed,
     * before the engine creates the group.
     */
    public boolean createGroup(GroupInfo dataObject, Bitmap bitmap, List<Long> users, List<Long> accesses) {
        return engine.createDialog(dataObject, toPngBytes(bitmap), users, accesses);
    }

    public boolean createChannel(ChannelInfo channelObject, Bitmap bitmap, List<Long> users, List<Long> accesses) {
        return engine.createChannel(channelObject, toPngBytes(bitmap), users, accesses);
    }

    /**
     * Plain mutable holder. The constructor's zero assignments match Java's field defaults, and
     * key stays null and count 0.
     */
    public static class DialogState
    {
        public String key;
        public int count;
        public int flags;
        public long timestamp;

        public DialogState()
        {
            flags = 0;
            timestamp = 0;
        }
    }

    /**
     * Receives the push message back together with the decision computed by checkReplyAllowed.
     */
    public interface PushCallback {
        void onResult(PushMessage message, boolean isVisible);
    }
}
