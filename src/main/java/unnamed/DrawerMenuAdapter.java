/*
 * Supplies the rows of the navigation drawer list from a fixed array of menu entries chosen once
 * in the constructor by DeviceUtils.useWideLayout(). In the wide layout getView builds every row
 * from drawer_record_wide through buildRecordView, and the account row gets tinted icons from
 * updateAccountIcons. In the narrow layout position 0 is the AccountHeaderController view and the
 * other rows use drawer_record. The selection is an index in selectedPosition, set through
 * setSelectedPosition or setSelectedId and cleared to -1, and each row compares its own position
 * with it to pick its colors. Unread counts are read from the terminal mail and the UnreadCounter
 * each time a row is bound.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalMail;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5np.R;

/**
 * Navigation drawer menu adapter
 */
public class DrawerMenuAdapter extends BaseAdapter {
    /**
     * Stays null when the constructor returns early, either at the context/header check or when
     * the system service gives no inflater.
     */
    private LayoutInflater inflater;

    /**
     * Loaded once in the constructor; narrow-layout rows use the active text and background colors
     * for the selected row, the other background for highlighted entries and the normal colors
     * otherwise.
     */
    private int textActiveColor;
    private int textNormalColor;
    private int backgroundActiveColor;
    private int backgroundNormalColor;
    private int backgroundOtherColor;

    /**
     * Index into items of the marked row, or -1 for none; it starts at 0, so the first entry
     * counts as selected until something changes it.
     */
    private int selectedPosition = 0;

    /**
     * Set through setAccountMode; updateAccountIcons tints the account-type badge red for 0, 1 and
     * 3, picks a color from the current account for 2 and 4, and leaves the badge image as it was
     * for any other value.
     */
    private int accountMode = 0;
    /**
     * Current account as last read by updateAccountIcons in modes 2 and 4; nothing else here reads
     * it.
     */
    private AccountRecord lastAccount;
    /**
     * Created at the end of the constructor and used only to build tinted drawables for the
     * wide-layout account icons.
     */
    private MenuIconProvider iconProvider;

    /**
     * Builds and refreshes the view returned for position 0 in the narrow layout.
     */
    private AccountHeaderController header;
    /**
     * Queried on every bind of the chat entry to fill its numeric badge.
     */
    private final UnreadCounter chatUnreadCounter;

    /**
     * Menu entry whose fields are fixed at construction except badgeIcon; every constructor sets
     * highlighted to false and badgeText to null unless text is passed.
     */
    public static class MenuItem2 {
        public final int menuId;
        public final int iconRes;
        public final int titleRes;
        public final boolean highlighted;
        public final String badgeText;
        public Integer badgeIcon;


        /**
         * Entry with neither badge text nor badge icon.
         */
        MenuItem2(int id, int icon, int title) {
            menuId = id;
            iconRes = icon;
            titleRes = title;
            highlighted = false;
            badgeText = null;
        }

        /**
         * Entry with a badge icon but no badge text.
         */
        MenuItem2(int id, int icon, int title, Integer badgeIcon) {
            menuId = id;
            iconRes = icon;
            titleRes = title;
            highlighted = false;
            badgeText = null;
            this.badgeIcon = badgeIcon;
        }

        /**
         * Entry with both badge text and icon; only wide-layout rows display the text.
         */
        MenuItem2(int id, int icon, int title, String text, Integer badgeIcon) {
            menuId = id;
            iconRes = icon;
            titleRes = title;
            highlighted = false;
            badgeText = text;
            this.badgeIcon = badgeIcon;
        }
    }

    /**
     * Fixed for the life of the adapter; null if the constructor returned at the context/header
     * check.
     */
    private MenuItem2[] items;

    /**
     * The counter and header are stored before the null check, so they are set even when the rest
     * of the construction is skipped.
     */
    public DrawerMenuAdapter(Context context, AccountHeaderController header, UnreadCounter unreadCounter) {
        chatUnreadCounter = unreadCounter;
        this.header = header;

        if (context == null || header == null)
            return;

        // Both arrays start with the accounts entry; in the narrow layout that position is drawn
        // as the header instead, while the wide array adds quotes, chart and chat entries and the
        // narrow one has trade and journal.
        if (DeviceUtils.useWideLayout()) {
            items = new MenuItem2[] {
                new MenuItem2(R.id.nav_accounts,    R.drawable.ic_account,  R.string.menu_accounts),
                new MenuItem2(R.id.nav_quotes,      R.drawable.ic_quotes,   R.string.tab_quotes),
                new MenuItem2(R.id.nav_chart,       R.drawable.ic_chart,    R.string.tab_charts),
                new MenuItem2(R.id.nav_news,        R.drawable.ic_news,     R.string.menu_news),
                new MenuItem2(R.id.nav_mailbox,     R.drawable.ic_mail,     R.string.menu_mail),
                new MenuItem2(R.id.drawer_item_tradays_app, R.drawable.ic_calendar, R.string.menu_tradays, "Ads", R.drawable.ic_ads_shield),
                new MenuItem2(R.id.nav_chat_dialogs_mt5, R.drawable.ic_messages, R.string.push_notifications),
                new MenuItem2(R.id.drawer_item_traders_community, R.drawable.ic_traders_community, R.string.menu_traders_community),
                new MenuItem2(R.id.nav_settings,    R.drawable.ic_settings, R.string.menu_settings),
                new MenuItem2(R.id.nav_about,       R.drawable.ic_menu_about,R.string.menu_about)
            };
        } else {
            items = new MenuItem2[]{
                new MenuItem2(R.id.nav_accounts,    R.drawable.ic_account,  R.string.menu_accounts),
                new MenuItem2(R.id.nav_trade,       R.drawable.ic_trade,    R.string.tab_trade),
                new MenuItem2(R.id.nav_news,        R.drawable.ic_news,     R.string.menu_news),
                new MenuItem2(R.id.nav_mailbox,     R.drawable.ic_mail,     R.string.menu_mail),
                new MenuItem2(R.id.nav_journal,     R.drawable.ic_journal,  R.string.menu_journal),
                new MenuItem2(R.id.nav_settings,    R.drawable.ic_settings, R.string.menu_settings),
                new MenuItem2(R.id.drawer_item_tradays_app, R.drawable.ic_calendar, R.string.menu_tradays, R.drawable.ic_ads_shield),
                new MenuItem2(R.id.drawer_item_traders_community, R.drawable.ic_traders_community, R.string.menu_traders_community),
                new MenuItem2(R.id.nav_about,       R.drawable.ic_menu_about,R.string.menu_about)
            };
        }

        // The entries are built before this lookup, so items exists even if no inflater is
        // returned; in that case colors stay 0 and iconProvider stays null.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;

        Resources res = context.getResources();
        textActiveColor = res.getColor(R.color.drawer_text_active);
        textNormalColor = res.getColor(R.color.drawer_text_normal);
        backgroundActiveColor = res.getColor(R.color.drawer_background_active);
        backgroundNormalColor = res.getColor(R.color.drawer_background_normal);
        backgroundOtherColor  = res.getColor(R.color.drawer_background_other);

        iconProvider = new MenuIconProvider(context);
    }

    /**
     * Clear selection mark
     */
    public void clearSelection() {
        // -1 matches no position, so every row is drawn unselected on the next bind.
        selectedPosition = -1;
    }

    /**
     * Get menu Id for selected item.
     * @return menu id or -1
     */
    public int getSelectedId() {
        // The range check turns -1 or any out-of-range index into -1; for example after
        // clearSelection this returns -1 rather than an entry id.
        return (selectedPosition >= 0 && selectedPosition < items.length) ?
                items[selectedPosition].menuId : -1;
    }

    /**
     * Linear scan that returns the first position whose menuId equals id, or -1 when none does;
     * setSelectedId relies on that -1 to clear the selection.
     */
    public int indexOfId(int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].menuId == id)
                return i;
        }
        return -1;
    }

    /**
     * Get the number of items in the list
     */
    @Override
    public int getCount() {
        return items.length == 0 ? 0 : items.length;
    }

    /**
     * Get the data item associated with the specified position
     *
     * @param position Position of item
     */
    @Override
    public Object getItem(int position) {
        // Returns null outside the array, and buildRecordView then hands back the inflated view
        // unfilled.
        return (position >= 0 && position < items.length) ? items[position] : null;
    }

    /**
     * Get the row id associated with the specified position
     *
     * @param position Position of item
     */
    @Override
    public long getItemId(int position) {
        // The position serves as the row id because the entry array never changes after
        // construction.
        return position;
    }

    /**
     * Two view types keep the header view of position 0 apart from record views when the list
     * recycles them; in the wide layout position 0 also gets type 0 although it uses the record
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Draw account icon and account type icon
     * @param iconView account icon
     * @param accountTypeView account type icon
     * @param selected Is Select item
     */
    private void updateAccountIcons(ImageView iconView, ImageView accountTypeView, boolean selected) {
        // Without a terminal instance or with no stored accounts, the plain account icon is shown
        // and the type badge hidden; otherwise the source icon is shown with a tinted badge.
        Terminal terminal = Terminal.peekInstance();
        // A color resource id handed to the icon provider, not a resolved color value.
        final int color = selected ? R.color.blue_4 : R.color.gray_3;

        if (terminal == null || AccountsBase.getInstance().accountsTotal() == 0) {
            setIconDrawable(iconView, R.drawable.ic_account, color);
            accountTypeView.setVisibility(View.GONE);
            return;
        }

        setIconDrawable(iconView, R.drawable.ic_account_src, color);
        accountTypeView.setVisibility(View.VISIBLE);

        switch (accountMode) {
            case 0:
            case 1:
                setIconDrawable(accountTypeView, R.drawable.ic_account_src_type, R.color.red_4);
                break;

            case 2:
            case 4:
                // Modes 2 and 4 color the badge from the current account: gray for investor
                // access, green for demo, yellow for any other account, and red when there is no
                // current account.
                lastAccount = AccountsBase.getInstance().accountCurrent();
                if (lastAccount == null) {
                    setIconDrawable(accountTypeView, R.drawable.ic_account_src_type, R.color.red_4);
                    break;
                }

                if (lastAccount.isInvestor()) {
                    setIconDrawable(accountTypeView, R.drawable.ic_account_src_type, R.color.gray_3);
                } else if (lastAccount.demo) {
                    setIconDrawable(accountTypeView, R.drawable.ic_account_src_type, R.color.green_4);
                } else {
                    setIconDrawable(accountTypeView, R.drawable.ic_account_src_type, R.color.yellow_2);
                }
                break;

            case 3:
                setIconDrawable(accountTypeView, R.drawable.ic_account_src_type, R.color.red_4);
                break;
        }
    }

    /** Set Drawable tinted and applied */
    private void setIconDrawable(ImageView view, int drawableId, int colorId) {
        Drawable drawable = iconProvider.getTintedDrawable(drawableId, colorId);
        view.setImageDrawable(drawable);
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    position of item in data set
     * @param convertView old view to reuse if possible
     * @param parent      reference to parent view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The wide layout has no header row, so every position, including 0, goes through
        // buildRecordView.
        if (DeviceUtils.useWideLayout()) {
            return buildRecordView(position, convertView, parent);
        }

        // Read once per bind; when it is null the numeric indicator is left as the recycled view
        // had it.
        TerminalMail mail = Terminal.peekInstance();

        // The header is created and refreshed on each bind of position 0, and convertView is not
        // reused for it.
        if (position == 0) {
            header.createHeader(parent.getContext(), parent);
            header.refresh();
            return header.getHeaderView();
        }

        if (convertView == null)
            convertView = inflater.inflate(R.layout.drawer_record, parent, false);

        // getCount equals items.length, so position is already in range and the remainder leaves
        // it unchanged; for example position 3 of 9 entries gives index 3.
        final int expPosition = position % items.length;

        if (expPosition < 0 || expPosition >= items.length)
            return convertView;

        MenuItem2 item = items[expPosition];

        // The selected state takes precedence over highlighted when choosing the background.
        if (expPosition == selectedPosition)
            convertView.setBackgroundColor(backgroundActiveColor);
        else if (item.highlighted)
            convertView.setBackgroundColor(backgroundOtherColor);
        else
            convertView.setBackgroundColor(backgroundNormalColor);

        ImageView iconView = (ImageView) convertView.findViewById(R.id.drawer_icon);
        if (iconView != null) {
            iconView.setImageResource(item.iconRes);
            // Marks the icon selected so that a state-dependent drawable can show its selected
            // look.
            iconView.setSelected(selectedPosition == expPosition);
        }

        // The right icon is always hidden in the narrow layout.
        ImageView rightIcon = (ImageView) convertView.findViewById(R.id.drawer_right_icon);
        if (rightIcon != null) {
            rightIcon.setVisibility(View.GONE);
        }

        // Shown only for entries built with a badge icon, such as the calendar entry.
        ImageView iconRight = (ImageView) convertView.findViewById(R.id.drawer_text_icon_right);
        if (item.badgeIcon != null) {
            iconRight.setVisibility(View.VISIBLE);
            iconRight.setImageResource(item.badgeIcon);
        } else {
            iconRight.setVisibility(View.GONE);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.drawer_name);
        if (nameView != null) {
            if (expPosition == selectedPosition)
                nameView.setTextColor(textActiveColor);
            else
                nameView.setTextColor(textNormalColor);

            nameView.setText(item.titleRes);
        }

        // numeric indicator
        TextView indicator = (TextView) convertView.findViewById(R.id.numeric_indicator);
        // Only the mail and chat entries show counts; every other entry hides the indicator.
        if (indicator != null && mail != null) {
            if (item.menuId == R.id.nav_mailbox) {
                int unreadMail = mail.mailUnreadCount();
                // The text is set even when the count is zero and the indicator is hidden.
                indicator.setVisibility(unreadMail > 0 ? View.VISIBLE : View.GONE);
                indicator.setText(Integer.toString(unreadMail));
            } else if (item.menuId == R.id.nav_chat_dialogs_mt5) {
                int unreadChat = chatUnreadCounter.countUnread();
                indicator.setVisibility(unreadChat > 0 ? View.VISIBLE : View.GONE);
                indicator.setText(Integer.toString(unreadChat));
            } else
                indicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Build view for the wide drawer layout
     * @return View
     */
    private View buildRecordView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; every field below is rewritten on each bind,
        // except the indicator and message when there is no terminal instance.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.drawer_record_wide, parent, false);

        MenuItem2 menuItem2 = (MenuItem2)getItem(position);

        if (menuItem2 == null)
            return convertView;

        ImageView iconView = (ImageView)convertView.findViewById(R.id.icon);
        ImageView accountView = (ImageView)convertView.findViewById(R.id.account_type);
        TextView indicator = (TextView) convertView.findViewById(R.id.numeric_indicator);
        TextView messageText = (TextView) convertView.findViewById(R.id.message);

        // Compares the raw position, since the wide layout has no header offset.
        boolean selected = (selectedPosition == position);

        // The account row is recognized by its icon resource rather than by its menu id.
        if (menuItem2.iconRes == R.drawable.ic_account) {
            updateAccountIcons(iconView, accountView, selected);
        } else {
            accountView.setVisibility(View.GONE);
            iconView.setImageResource(menuItem2.iconRes);
        }

        // The enabled state signals selection to the icon drawable.
        iconView.setEnabled(selected);

        TerminalMail mail = Terminal.peekInstance();
        if (indicator != null && mail != null) {
            // Entries other than mail and chat keep 0, so their indicator is hidden.
            int unreadItems = 0;

            if (menuItem2.menuId == R.id.nav_mailbox)
                unreadItems = mail.mailUnreadCount();
            else if (menuItem2.menuId == R.id.nav_chat_dialogs_mt5)
                unreadItems = chatUnreadCounter.countUnread();

            if (unreadItems == 0) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                indicator.setText(Integer.toString(unreadItems));
            }

            // Badge text appears only when there is no unread count, so a count replaces it; for
            // example the calendar row shows its text while its count is 0.
            if (unreadItems == 0 && !StringUtils.isEmpty(menuItem2.badgeText)) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(menuItem2.badgeText);
            } else {
                messageText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Select item
     *
     * @param position position of item
     */
    public void setSelectedPosition(int position) {
        // An index that is out of range, or a call made while items is null, clears the selection
        // to -1.
        if (items != null && position >= 0 && position < items.length)
            selectedPosition = position;
        else
            selectedPosition = -1;
    }

    /**
     * Select item
     *
     * @param menuId menuId of item
     */
    public void setSelectedId(Integer menuId) {
        // Both null and an id that matches no entry end with selectedPosition at -1, the second
        // through indexOfId returning -1.
        if (menuId == null) {
            selectedPosition = -1;
        } else {
            int index = indexOfId(menuId);
            setSelectedPosition(index);
        }
    }

    /**
     * Set account mode and redraw the list when it changes.
     *
     * @param mode   Account mode
     */
    public void setAccountMode(int mode) {
        // An unchanged mode causes no redraw; otherwise notifyDataSetChanged rebinds the rows, so
        // updateAccountIcons picks up the new mode.
        if (mode != accountMode) {
            accountMode = mode;
            this.notifyDataSetChanged();
        }
    }
}
