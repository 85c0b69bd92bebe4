/*
 * Shows the terminal's mailbox as a list, opens a message in the main or right-hand pane when its
 * row is tapped, and lets the user select rows and delete them. A single static MailAdapter asks
 * the Terminal for rows and caches the row count and current server on every refresh. Fragment
 * lifecycle callbacks, row clicks, selection mode and publisher events all refresh that adapter
 * through notifyDataSetChanged. Selection state lives in two places: selectedIndex is the list
 * position to reopen on large screens, and the adapter's selectedId is the message already shown.
 */
package net.syronix.metatrader5.ui.mail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalMail;
import net.syronix.metatrader5.types.MailMessage;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.common.BaseSelectionFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.AnalyticsEvents;
import unnamed.MenuIconProvider;
import unnamed.LetterAvatarDrawable;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.ReferralApi;

public class MailListFragment extends BaseSelectionFragment implements AdapterView.OnItemClickListener {

    /**
     * Both formatters are static and shared by every instance, and the constructor sets them to
     * UTC each time one is created, so times are always shown in UTC.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Static, so every instance shares the adapter created most recently in onViewCreated, which
     * getAdapter also returns.
     */
    private static MailAdapter mailAdapter;
    /**
     * Handles publisher events while the fragment is resumed, between onResume and onPause. It
     * refreshes the rows, the empty state and the menu, because the mail count decides which menu
     * items are added.
     */
    private final EventListener publisherListener = new EventListener() {
        @Override
        public void onEvent(int type, int id, Object data) {
            if (mailAdapter != null) {
                mailAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
            updateOptionsMenu();
        }
    };
    /**
     * List position reopened on large screens; -1 means none. updateEmptyState keeps it at -1 when
     * the list is empty and at 0 or more otherwise.
     */
    private int selectedIndex = -1;
    /**
     * Bound to the looper of the thread that creates the fragment, and used only for the delayed
     * refresh in openMail.
     */
    private final Handler handler = new Handler();

    public MailListFragment() {
        super(2);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Cheap queries such as getCount read the count and server cached by notifyDataSetChanged, so
     * rows only change after a refresh asks the Terminal again.
     */
    public class MailAdapter extends BaseAdapter {
        private int count = 0;
        private long selectedId = -1;
        private LayoutInflater inflater;
        private ServerRecord server;

        /**
         * With a null context the inflater stays null and count stays 0; otherwise the initial
         * refresh fills count and server at once.
         */
        public MailAdapter(Context context) {
            if(context == null) {
                return;
            }

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            notifyDataSetChanged();
        }

        public long getSelectedId() {
            return selectedId;
        }

        public void setSelectedId(long id) {
            selectedId = id;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Never returns null: when there is no terminal or no message at that position, it returns
         * a blank placeholder whose id is 0.
         */
        @Override
        public Object getItem(int position) {
            TerminalMail mail = Terminal.peekInstance();
            MailMessage item = mail != null ? mail.mailViewGet(position) : null;
            return item != null ? item : new MailMessage(0, "", "", 0, "", 0, 0, false);
        }

        /**
         * Reads the mirrored position, so with count 5, position 0 gives the id of item 4;
         * onSelectAll walks every position, so it still collects every id.
         */
        @Override
        public long getItemId(int position) {
            MailMessage mail = (MailMessage) getItem(getCount() - position - 1);
            if(mail == null){
                return 0;
            }
            return mail.id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            MailMessage item = (MailMessage) getItem(position);

            row = convertView;
            if (row == null)
                row = inflater.inflate(R.layout.record_mail_message, parent, false);
            ImageView iconView = row.findViewById(R.id.icon);

            TextView name = row.findViewById(R.id.name);
            TextView lastMessageText = row.findViewById(R.id.last_message);
            TextView time = row.findViewById(R.id.time);
            if (item == null) {
                return row;
            }

            // The sender and the subject are drawn bold while the message is unread.
            if (name != null) {
                name.setText(item.from);
                name.setTypeface(null, item.isReaded ? Typeface.NORMAL : Typeface.BOLD);
            }

            if (lastMessageText != null) {
                if (item.subject != null) {
                    lastMessageText.setText(item.subject.trim());
                    lastMessageText.setTypeface(null, item.isReaded ? Typeface.NORMAL : Typeface.BOLD);
                } else {
                    lastMessageText.setText(null);
                }
            }

            // Avatar precedence: the server icon when the sender equals the current server's
            // company or name, falling back to a default bitmap; then the logo for a welcome
            // message; otherwise a letter avatar from the sender's first character, with a null or
            // empty sender passed on unchanged.
            if (iconView != null) {
                if (server != null && (TextUtils.equals(server.company, item.from) || TextUtils.equals(server.name, item.from))) {
                    Bitmap serverIcon = ReferralApi.loadServerIcon(this.server, true);
                    if (serverIcon == null)
                        serverIcon = BitmapFactory.decodeResource(MailListFragment.this.getResources(), R.drawable.ic_server_default);
                    iconView.setImageDrawable(new ServerAvatarDrawable(serverIcon, row.getContext()));
                } else if (item.isWelcome()) {
                    Bitmap icon = BitmapFactory.decodeResource(MailListFragment.this.getResources(), R.drawable.ic_logo_small_version);
                    iconView.setImageDrawable(new ServerAvatarDrawable(icon, row.getContext()));
                } else {
                    String firstChar = item.from;
                    if (firstChar != null && firstChar.length() >= 1) {
                        firstChar = firstChar.substring(0, 1);
                    }
                    iconView.setImageDrawable(new LetterAvatarDrawable(row.getContext(), firstChar, item.from));
                }
            }

            bindTime(time, item.time);
            // The checkbox only shows in selection mode, and its state comes from the base class's
            // selectedIds set, keyed by message id.
            CheckBox checkBox = row.findViewById(R.id.delete_checkbox);
            if (checkBox != null) {
                if (!isSelectionMode()) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(selectedIds.contains(item.id));
                }
            }
            return row;
        }

        private void bindTime(TextView timeTextView, long time) {
            if (timeTextView == null)
                return;

            // A time of 0 clears the text. Otherwise, a difference under 86,400,000 ms (one day)
            // shows HH:mm; for example, 3,600,000 ms ago gives HH:mm and two days ago gives the
            // date. A future time gives a negative difference and so also shows HH:mm.
            if (time != 0) {
                timeTextView.setText(System.currentTimeMillis() - time < 24 * 60 * 60 * 1000 ?
                        timeFormat.format(new Date(time)) : dateFormat.format(new Date(time)));
                // In selection mode the time is hidden to leave room for the checkbox.
                if (isSelectionMode()) {
                    timeTextView.setVisibility(View.GONE);
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                }
            } else {
                timeTextView.setText(null);
            }
        }

        /**
         * Every refresh path ends here. It rebuilds the terminal's mail view before reading the
         * total, so count and getItem agree; with no terminal the list becomes empty.
         */
        @Override
        public void notifyDataSetChanged() {
            Terminal terminal = Terminal.peekInstance();
            if (terminal != null) {
                terminal.mailRebuildView();
                count = terminal.mailViewTotal();
                server = ServersBase.get(terminal.networkServerHash());
            } else {
                count = 0;
                server = null;
            }
            super.notifyDataSetChanged();
        }
    }

    public static MailAdapter getAdapter() {
        return mailAdapter;
    }

    /**
     * Marks the message read and, on large screens only, records it as selected. It then opens the
     * mail view in the right pane or the main content area. On small screens selectedId is not set
     * here, so tapping the same row again navigates again.
     */
    private void openMail(int position) {
        TerminalMail mail = Terminal.peekInstance();
        if (mail == null) {
            return;
        }
        MailMessage m = (MailMessage) mailAdapter.getItem(position);
        if (m == null) {
            return;
        }

        if (mailAdapter.getSelectedId() == m.id) {
            return; // Already opened
        }

        // Must come before the refreshes below so the row is redrawn in normal weight.
        mail.mailSetReaded(m.id);

        if (DeviceUtils.isLargeScreen()) {
            mailAdapter.setSelectedId(m.id);
        }

        Bundle args = new Bundle();
        args.putLong("MailId", m.id);
        args.putInt("ListPosition", position);

        int container = DeviceUtils.isLargeScreen() ? R.id.content_right : R.id.content;
        navigator.navigate(
                container,
                R.id.nav_view_mail,
                args
        );

        // Refreshes now and again 500 ms later, rebuilding rows from whatever state the terminal
        // holds at each point.
        refreshList();
        handler.postDelayed(this::refreshList, 500);
    }

    /**
     * The adapter is refreshed and the empty state set before the large-screen step, so
     * selectedIndex is 0 or more when mail exists and the item looked up is a real row. With an
     * empty list the right pane gets MailId -1.
     */
    @Override
    public void onResume() {
        if(mailAdapter != null) {
            mailAdapter.notifyDataSetChanged();
            updateEmptyState();
        }

        super.onResume();
        navigateHome();
        setTitleRes(R.string.menu_mail);
        Publisher.subscribe(11, publisherListener);

        if (DeviceUtils.isLargeScreen()) {
            MailMessage item = !mailAdapter.isEmpty() ? (MailMessage) mailAdapter.getItem(selectedIndex) : null;
            Bundle args = new Bundle();
            args.putLong("MailId", item == null ? -1 : item.id);
            args.putInt("ListPosition", selectedIndex);
            navigator.navigate(
                    R.id.content_right,
                    R.id.nav_view_mail,
                    args
            );
        }
    }

    /**
     * Resetting selectedId to Integer.MIN_VALUE stops the already-opened check in openMail from
     * skipping the first open after the fragment resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mailAdapter != null) {
            mailAdapter.setSelectedId(Integer.MIN_VALUE);
        }
        Publisher.unsubscribe(11, publisherListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view gets a new adapter, which replaces the static one shared with other
        // instances.
        ListView list = view.findViewById(R.id.content_list);
        if (list != null) {
            mailAdapter = new MailAdapter(getContext());
            list.setAdapter(mailAdapter);
            registerContextMenu(list);
            list.setOnItemClickListener(this);
        }
        updateEmptyState();
        AnalyticsEvents.Event.MAIL.send();
    }

    /**
     * Selection actions from the base class are added only when there is mail. The create item is
     * always added but is enabled only when a terminal exists and reports mail as enabled.
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        if(mailAdapter != null && mailAdapter.getCount() != 0) {
            super.addMenuItems(menu, inflater);
        }
        final TerminalMail mail = Terminal.peekInstance();
        MenuItem createItem = menu.add(0, R.id.menu_mail_add, 0, R.string.mail_create);
        createItem.setIcon(new MenuIconProvider(getContext()).getDrawable(R.drawable.ic_create_mail));
        createItem.setEnabled(mail != null && mail.mailIsMailEnabled());
        createItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Deletes the selected messages when the action mode ends. If every row is selected, it clears
     * the mailbox in one call and, on large screens, shows the chart in the right pane; otherwise
     * it deletes each selected id as a group.
     */
    @Override
    public void onActionModeClosed() {
        TerminalMail mail = Terminal.peekInstance();
        if (mail == null || mailAdapter == null) {
            return;
        }

        if (selectedIds.size() == mailAdapter.getCount()) {
            mail.mailDeleteAll();
            if (DeviceUtils.isLargeScreen()) {
                navigator.navigate(R.id.content_right, R.id.nav_chart, null);
            }
        } else {
            for (Long id : selectedIds) {
                mail.mailDeleteGroup(id);
            }
        }

        // Refreshes first so the count below reflects the deletion before deciding whether to open
        // the first message.
        refreshList();
        // If the open message was among those deleted and mail remains, the first position is
        // opened instead.
        if (selectedIds.contains(mailAdapter.getSelectedId()) && mailAdapter.getCount() > 0) {
            openMail(0);
        }

        // Clearing happens only after the check above, which still needs the deleted ids.
        selectedIds.clear();
        refreshList();
        updateEmptyState();
        setSelectionMode(false);
    }

    @Override
    protected boolean isAllSelected() {
        return mailAdapter.getCount() != selectedIds.size();
    }

    /**
     * When isAllSelected returns false the selection is cleared; otherwise every row's id is
     * added, and the set ignores duplicates. The rows are then rebound to update the checkboxes.
     */
    @Override
    protected void onSelectAll() {
        if (mailAdapter == null || mailAdapter.getCount() == 0) {
            return;
        }

        if (!isAllSelected())
            selectedIds.clear();
        else
            for (int i = 0; i < mailAdapter.getCount(); i++) {
                selectedIds.add(mailAdapter.getItemId(i));
            }
        mailAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the base class accepts the change. The selection is emptied and every row
     * rebound, so checkboxes and times swap visibility.
     */
    @Override
    protected boolean setSelectionMode(boolean mode) {
        if (!super.setSelectionMode(mode)) {
            return false;
        }

        selectedIds.clear();

        if (mailAdapter != null) {
            mailAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mails_list, container, false);
    }

    public final void refreshList() {
        if(mailAdapter != null) {
            mailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before the view exists. An empty list shows the empty icon and resets
     * selectedIndex to -1; a non-empty one shows the list and moves selectedIndex from -1 to 0
     * while keeping any earlier position.
     */
    public void updateEmptyState() {
        View view = getView();
        if(view == null) {
            return;
        }

        View list = view.findViewById(R.id.content_list);
        View emptyView = view.findViewById(R.id.empty_list_icon);
        if (mailAdapter == null || mailAdapter.getCount() == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (list != null) {
                list.setVisibility(View.GONE);
            }
            selectedIndex = -1;
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (list != null) {
                list.setVisibility(View.VISIBLE);
            }
            if (selectedIndex == -1) {
                selectedIndex = 0;
            }
        }
    }

    /**
     * In selection mode a tap toggles the message's id; otherwise it stores the position for
     * large-screen reopening and opens the message.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Terminal terminal = Terminal.peekInstance();
        if (terminal == null)
            return;

        MailMessage m = (MailMessage) mailAdapter.getItem(position);
        if (m == null)
            return;

        if (isSelectionMode()) {
            super.toggleSelection(m.id);
            mailAdapter.notifyDataSetChanged();
        } else {
            selectedIndex = position;
            openMail(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if(item == null || mailAdapter == null) {
            return super.onOptionsItemSelected(item);
        }
        // Clearing selectedId before showing the compose view means a later tap on the previously
        // open message is not skipped as already opened.
        if (item.getItemId() == R.id.menu_mail_add) {
            mailAdapter.setSelectedId(-1);
            mailAdapter.notifyDataSetChanged();

            int container = DeviceUtils.isLargeScreen() ? R.id.content_right : R.id.content;
            navigator.navigate(
                    container,
                    R.id.nav_send_mail,
                    null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws a circle of the dialog background colour sized to the bitmap, with the bitmap scaled
     * into its centre. Without a bitmap, the circle alone is drawn at 48 dp.
     */
    public static class ServerAvatarDrawable extends Drawable {
        /**
         * These rects are static, so all instances share them and each draw overwrites them.
         */
        private final static Rect sourceRect = new Rect();
        private final static Rect destRect = new Rect();
        private final Paint paint = new Paint();
        private final Bitmap bitmap;
        private final int width;
        private final int height;
        private final int color;

        public ServerAvatarDrawable(Bitmap bitmap, Context context) {
            paint.setAntiAlias(true);
            this.bitmap = bitmap;
            if (bitmap != null) {

                width = bitmap.getWidth();
                height = bitmap.getHeight();
            } else {
                width = height = (int) DeviceUtils.dpToPx(48.0F);
            }

            // The bounds are fixed to the intrinsic size, and draw uses only the intrinsic size,
            // not the current bounds.
            setBounds(0, 0, width, height);
            color = context.getResources().getColor(R.color.background_dialog);
        }

        @Override
        public void draw(Canvas canvas) {
            int cx = getIntrinsicWidth() / 2, cy = getIntrinsicHeight() / 2;

            paint.setColor(color);
            canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);

            if(bitmap != null) {
                // The bitmap fills about 1/1.44 of the smaller side. For a 48x48 bitmap: cx = cy =
                // 24, size = 33, and the destination is (8, 8, 41, 41). Writing the right edge as
                // cx + size - size / 2 keeps the width exactly size even when size is odd.
                int size = (int) (Math.min(getIntrinsicWidth(), getIntrinsicHeight()) / 1.44);
                sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                destRect.set(cx - size / 2, cy - size / 2, cx + size - size / 2, cy + size - size / 2);
                canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
            }
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        /**
         * Reported as translucent because everything outside the circle is left undrawn.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
