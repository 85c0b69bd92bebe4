/*
 * Shows one mail thread as a list of messages whose bodies open into web views with their
 * attachments. An adapter turns list rows into message indexes and keeps long threads collapsed
 * behind an expand row. Opening a message creates a MailViewHolder and queues a MailQueueItem on
 * pendingQueue. The loader thread started in onResume drains that queue and builds the HTML body
 * off the UI thread, then loads it into the holder's WebView on the UI thread. onPause stops and
 * joins the loader, so each resume starts a fresh one. Attachment saving may wait for a storage
 * permission, and permissionObserver resumes it.
 */
package net.syronix.metatrader5.ui.mail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalMail;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.MailAttachment;
import net.syronix.metatrader5.types.MailMessage;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;
import unnamed.MimeParser;
import unnamed.FileVerifier;
import unnamed.LetterAvatarDrawable;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.FileStorage;
import unnamed.ReferralApi;

/**
 * Acts both as the loader thread's Runnable and as the save/open callback for every AttachView in
 * the thread.
 */
public class MailFragment extends HiltBaseFragment implements Runnable, AttachView.ActionListener
  {
  /**
   * Child 0 holds the message list; child 1 is shown when there are no arguments, no terminal or
   * no valid "MailId".
   */
  private ViewFlipper          flipper;
  private ListView             listView;

  private MailAdapter          adapter;
  /**
   * Adapter of the thread list, fetched in onAttach; it is refreshed when deleting the last
   * message empties this thread.
   */
  private MailListFragment.MailAdapter listFragment;
  /**
   * Created and started in each onResume; interrupted, joined and cleared in onPause.
   */
  private Thread               loaderThread  = null;
  private final MimeParser     mimeParser    = new MimeParser();
  /**
   * Indexed by message index, not by list row; a null entry means that message's body is closed.
   * Sized to the row count in onViewCreated and grown by loadMessageView.
   */
  private Vector<MailViewHolder>     holders   = new Vector<>();
  /**
   * True while the middle messages sit behind the expand row; the expand click sets it to false,
   * and the shown code never sets it back.
   */
  private boolean              collapsed     = true;
  /**
   * Bounded queue of body-load requests, filled by loadMessageView and drained by run on the
   * loader thread.
   */
  private BlockingQueue<MailQueueItem> pendingQueue = new ArrayBlockingQueue<>(32);

  /**
   * Static, so every instance shares one formatter; the constructor sets it to UTC, so times show
   * as day.month hour:minute in UTC.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm");
  /**
   * Its openFile result decides whether writeAttachment reports success or code 3 (no app to open
   * the file).
   */
  FileVerifier fileVerifier;

  /**
   * Besides the base setup, it puts the shared date formatter on UTC and requests an options menu
   * only on tablets, where the reply action is shown.
   */
  public MailFragment()
    {
    super(2);

    TimeZone zone = TimeZone.getTimeZone("UTC");
    dateFormat.setTimeZone(zone);

    if(DeviceUtils.isTablet())
      setHasOptionsMenu(true);
    }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState)
    {
    // The layout is not attached here; onViewCreated looks up the list and flipper in it.
    return inflater.inflate(R.layout.fragment_mail, container, false);
    }

  /**
   * Per-message body state that outlives list-row recycling: the WebView lives here, not in the
   * row, and is moved into whichever row currently shows the message. loaded drives the row's
   * progress bar.
   */
  private static class MailViewHolder
    {
    WebView            webView;
    List<MailAttachment>   attachments;
    boolean loaded = false;
    }

  /**
   * One load request: the terminal message id plus the holder whose WebView receives the built
   * body.
   */
  private static class MailQueueItem
    {
    final long messageId;
    final MailViewHolder holder;

    MailQueueItem(long id, MailViewHolder holder)
      {
      messageId = id;
      this.holder = holder;

      // Building a request marks the holder unloaded, so the row shows its progress bar again
      // until loadHtml runs.
      holder.loaded = false;
      }

    public void setAttachments(List<MailAttachment> list)
      {
      if(holder != null)
        holder.attachments = list;
      }

    /**
     * Must run on the UI thread because it touches the WebView. Empty data leaves the old page in
     * place but still sets loaded, which hides the progress bar.
     */
    public void loadHtml(String base, String data, String encoding)
      {
      if(holder == null || holder.webView == null)
        return;

      holder.webView.clearCache(true);
      if(data != null && !data.isEmpty())
        holder.webView.loadDataWithBaseURL(base, data, encoding, "utf-8", null);

      holder.loaded = true;
      }
    }

  private static String htmlCacheDir(Context ctx)
    {
    String retval = null;
    if(ctx == null)
      return retval;

    File dir = ctx.getCacheDir();
    if(dir == null)
      return retval;

    retval = dir.getPath() + "/html/";
    dir = new File(retval);
    // deleteOnExit on a directory only removes it if it is empty when the VM exits normally.
    dir.deleteOnExit();

    // mkdir creates only the last level, which is enough because the cache directory already
    // exists at this point.
    if(!dir.exists() && !dir.mkdir())
      retval = null;

    return retval;
    }

  /**
   * A WebView that sits inside a ListView row; it keeps the list from stealing drag gestures while
   * text is being selected.
   */
  private class MailWebView extends WebView
    {
    private boolean inActionMode = false;

    public MailWebView(Context context)
      {
      super(context);

      // SINGLE_COLUMN fits content into one column as wide as the view, so mail bodies don't need
      // horizontal scrolling inside a row.
      getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
      // 48 dp gives the row a tappable height before any content has loaded.
      setMinimumHeight((int)DeviceUtils.dpToPixels(48));
      setWebViewClient(new MailWebViewClient());
      }

    @Override
    public boolean onTouchEvent(MotionEvent event)
      {
      boolean retval = super.onTouchEvent(event);
      // After each touch, the list's interception is switched on or off to match the selection
      // state. During selection, drags move the selection handles instead of scrolling the list.
      listView.requestDisallowInterceptTouchEvent(inActionMode);
      return retval;
      }

    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback)
      {
      // Interception is blocked right away, before the wrapped callback's onCreateActionMode sets
      // inActionMode.
      listView.requestDisallowInterceptTouchEvent(true);
      // Wraps the platform callback only to track inActionMode; every call is still forwarded
      // unchanged.
      return super.startActionMode(new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            inActionMode = true;
            return callback.onCreateActionMode(mode, menu);
          }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
          }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(mode, item);
          }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            callback.onDestroyActionMode(mode);
            inActionMode = false;
          }
      });
      }
    }

  /**
   * Sends every link the user follows to an external app through a chooser. Returning true keeps
   * the mail WebView from navigating away from the message.
   */
  private class MailWebViewClient extends WebViewClient
    {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
      if(url != null)
        {
        try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // getString and startActivity both need the fragment attached; when it is not, the
        // IllegalStateException is caught below and only logged.
        intent = Intent.createChooser(intent, getString(R.string.select_application));
        startActivity(intent);
        }
        catch (ActivityNotFoundException | IllegalStateException e)
          {
          Journal.add("Mail", "Unable to open browser: " + e);
          }
        catch (SecurityException e)
          {
          Journal.add("Mail", "Can't open link. It's prohibited by security settings: " + e);
          }

        return true;
        }

      // A null URL returns false and leaves the WebView's default handling.
      return false;
      }
    }

  /**
   * Hides the soft keyboard and clears focus before removing the view, so a focused WebView
   * leaving the row does not keep the input method open. A failed removal is only logged.
   */
  public void detachView(ViewGroup parent, View v)
    {
    if(v == null)
      return;

    if(v.hasFocus())
      {
      InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      m.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    v.clearFocus();

    try
      {
      parent.removeView(v);
      }
    catch (IllegalArgumentException e)
      {
      Journal.debug("Accessibility ui error " + e.getMessage());
      }
    }

  /*
         Template symbols:
          #WL_COMPANY# - company name
          #WL_LINK#, #WL_EMAIL#, #WL_PHONE#, #WL_ADDRESS# - left as is
          #WL_PROGRAM# - software name
          #LOGIN# - trading account login
          #CURRENCY# - trading account deposit currency (usd, eur, ...)
          #USERNAME# - trading account name
          #BALANCE# - balance
          #CREDIT# - removed
          #EQUITY# - equity
          #MARGIN# - margin
          #MARGIN_FREE# - free margin
          #MARGIN_LEVEL# - margin level
          #LEVERAGE# - leverage
         */
  String applyTemplateVariables(String data)
    {
    // Scans for '#' and replaces known symbols with account and trade values, copying everything
    // else. For example, "Hi #USERNAME#" becomes "Hi " plus the account name, and #WL_LINK# stays
    // as written. Returns null when data is null or there is no terminal.
    String[] symbols = {"#WL_COMPANY#", "#WL_LINK#", "#WL_EMAIL#", "#WL_PHONE#", "#WL_ADDRESS#", "#WL_PROGRAM#", "#LOGIN#",
                        "#CURRENCY#", "#USERNAME#", "#BALANCE#", "#CREDIT#", "#EQUITY#", "#MARGIN#",
                        "#MARGIN_FREE#", "#MARGIN_LEVEL#", "#LEVERAGE#"};

    Terminal terminal = Terminal.peekInstance();
    if(data == null || terminal == null)
      return null;

    AccountRecord  account = AccountsBase.getInstance().accountCurrent();
    TradeInfoRecord    info    = new TradeInfoRecord();
    terminal.tradeGetInfo(info);

    // Equals the length of symbols; the loop below tries each entry.
    final int cnt = 16;
    int pos = 0;
    StringBuilder builder = new StringBuilder();

    while(true)
      {
      int end           = data.length();
      int matchedSymbol = -1;
      int next          = data.indexOf('#', pos);

      // With no '#' left, input that never hit a '#' is returned as is; otherwise the text after
      // the last consumed position is appended.
      if(next == -1)
        return pos == 0? data : builder.append(data.substring(pos)).toString();

      // No symbol is a prefix of another, because each one ends in '#'. So at most one can match
      // at next, and end marks where the text before it stops.
      for(int i = 0; i < cnt; i++)
        {
        String symbol = symbols[i];
        if(data.regionMatches(next, symbol, 0, symbol.length()))
          {
          matchedSymbol = i;
          end = next;
          }
        }

      // Not found symbol
      if(matchedSymbol == -1)
        {
        // The unmatched '#' is copied with the text before it, and scanning resumes after it. For
        // "a#b#LOGIN#", "a#" is copied, then "#LOGIN#" at index 3 matches.
        builder.append(data.substring(pos, next + 1));
        pos = next + 1;
        continue;
        }

      // Every case first copies the text between pos and the symbol, then appends the value, or
      // nothing for #CREDIT#.
      switch(symbols[matchedSymbol])
        {
        case "#WL_EMAIL#":
        case "#WL_PHONE#":
        case "#WL_ADDRESS#":
        // These four symbols are written back unchanged.
        case "#WL_LINK#":
          builder.append(data.substring(pos, end));
          builder.append(symbols[matchedSymbol]);
          break;

        case "#WL_COMPANY#":
          builder.append(data.substring(pos, end));
          // With no current account, account fields become empty strings; #LOGIN# comes from the
          // terminal regardless.
          builder.append(null == account? "" : account.company);
          break;

        case "#LOGIN#":
          builder.append(data.substring(pos, end));
          builder.append(terminal.networkAccountLogin());
          break;

        case "#CURRENCY#":
          builder.append(data.substring(pos, end));
          builder.append(null == account? "" : account.currency);
          break;

        case "#USERNAME#":
          builder.append(data.substring(pos, end));
          builder.append(null == account? "" : account.name);
          break;

        case "#LEVERAGE#":
          builder.append(data.substring(pos, end));
          builder.append(null == account? "" : account.leverage);
          break;

        case "#WL_PROGRAM#":
          builder.append(data.substring(pos, end)).append("MetaTrader 5 for Android");
          break;

        case "#BALANCE#":
          {
          builder.append(data.substring(pos, end));
          // Trade values go through PeriodFormatter.appendValue with info.digits; info was filled
          // once by tradeGetInfo above.
          PeriodFormatter.appendValue(builder, info.balance, info.digits);
          }
          break;

        case "#CREDIT#":
          // credit value is not inserted
          builder.append(data.substring(pos, end));
          break;

        case "#EQUITY#":
          {
          builder.append(data.substring(pos, end));
          PeriodFormatter.appendValue(builder, info.equity, info.digits);
          }
          break;

        case "#MARGIN#":
          {
          builder.append(data.substring(pos, end));
          PeriodFormatter.appendValue(builder, info.margin, info.digits);
          }
          break;

        case "#MARGIN_FREE#":
          {
          builder.append(data.substring(pos, end));
          PeriodFormatter.appendValue(builder, info.marginFree, info.digits);
          }
          break;

        case "#MARGIN_LEVEL#":
          {
          builder.append(data.substring(pos, end));
          PeriodFormatter.appendValue(builder, info.marginLevel, info.digits);
          }
          break;
        }

      // Skips past the symbol; a "#LOGIN#" found at index 10 moves pos to 17.
      pos = end + symbols[matchedSymbol].length();
      }
    }

  /**
   * Runs on the loader thread. Returning false makes run requeue the item. It returns false when
   * the activity or terminal is gone or the terminal has no text yet. On success the body is
   * posted to the UI thread, where the message is marked read.
   */
  private boolean loadMessageBody(final MailQueueItem item)
    {
    final Terminal                terminal   = Terminal.peekInstance();
    final Activity                activity = getActivity();
    final List<MailAttachment> attachments = new ArrayList<>();
    if(activity == null || terminal == null || item == null)
      return false;

    String baseDir;
    String body;
    final String data = terminal.mailViewGetText(item.messageId);
    if(data == null)
      return false;

    // The terminal fills the local list, which is then handed to the holder on the UI thread.
    terminal.mailViewGetAttachments(item.messageId, attachments);
    body = applyTemplateVariables(data);

    // run drops items without a holder instead of requeueing them, so this false never causes a
    // retry.
    if(item.holder == null)
      return false;

    // The case-insensitive check looks only at the very start, so a body with leading whitespace
    // before "<html" falls through to the MIME or plain-text path.
    if(body.regionMatches(true, 0, "<html", 0, 5) ||
       body.regionMatches(true, 0, "<!DOCTYPE html", 0, 14))
      baseDir = htmlCacheDir(activity);
    else
      {
      // Text needs both header names to count as MIME; mimeParser then converts it to HTML, given
      // the cache directory as its base.
      if(body.contains("MIME-Version:") &&
         body.contains("Content-Type:"))
        {
        String cacheDir = htmlCacheDir(activity);
        baseDir = cacheDir;
        body = mimeParser.toHtml(body, baseDir);
        }
      else
        {
        // Plain text is placed unescaped inside a DIV after an empty styled blockquote, so any
        // tags it contains are rendered as HTML.
        baseDir = htmlCacheDir(activity);
        body = "<HTML><HEAD></HEAD><BODY><BLOCKQUOTE dir=ltr style=\"PADDING-RIGHT: 0px; " +
               "PADDING-LEFT: 5px; MARGIN-LEFT: 5px; BORDER-LEFT: #000000 2px solid; MARGIN-RIGHT: 0px\">\n</BLOCKQUOTE>\n" +
               "<DIV>" + body + "</DIV>" +
               "\n</BODY></HTML>";
        }
      }

    final String dir  = baseDir;
    final String html = body;
    // The WebView and the adapter may only be touched on the UI thread. Marking the message read
    // there, just before the refresh, redraws its header from bold to normal.
    activity.runOnUiThread(new Runnable()
      {
      @Override
      public void run()
        {
        terminal.mailSetReaded(item.messageId);
        item.setAttachments(attachments);
        item.loadHtml("file://" + dir, html, "text/html");
        adapter.notifyDataSetChanged();
        }
      });

    return true;
    }

  /**
   * Maps list rows to thread messages. While collapsed with at least 3 messages, row 0 is the
   * first message, row 1 the expand button and row 2 the last message. With 5 messages there are 3
   * rows and 3 hidden messages; once expanded there is one row per message.
   */
  public class MailAdapter extends BaseAdapter implements View.OnClickListener
    {
    /**
     * Thread id from the "MailId" argument, used for every terminal view query.
     */
    private final long mailId;
    /**
     * Cached total, refreshed on each notifyDataSetChanged; getCount and row mapping rely on it.
     */
    private int                messageCount;
    private LayoutInflater     inflater;
    /**
     * Record for the terminal's current server, refreshed on each notifyDataSetChanged. Mail whose
     * sender equals its company or name gets the server icon.
     */
    private ServerRecord       server;

    public MailAdapter(Context ctx, long id)
      {
      mailId = id;
      if(ctx == null)
        return;

      // When ctx is null, both inflater and messageCount stay at their defaults.
      inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      TerminalMail terminal = Terminal.peekInstance();
      messageCount = terminal == null? 0 : terminal.mailViewTotal(mailId);
      }

    @Override
    public int getItemViewType(int position)
      {
      int retval = 1;

      // Type 0, the expand row, only ever sits at row 1 of a collapsed thread of 3 or more.
      if(position == 1 && messageCount >= 3 && collapsed)
        retval = 0;

      return(retval);
      }

    @Override
    public int getViewTypeCount()
      {
      // With two view types, the ListView recycles expand rows and message rows separately, so
      // each builder only gets its own layout back.
      return(2);
      }

    /**
     * The time is used as epoch milliseconds and formatted by the shared UTC formatter; 0 clears
     * the text.
     */
    private void bindTime(TextView v, long time)
      {
      if(v == null)
        return;

      if(time != 0)
        {
        Date date = new Date(time);
        v.setText(dateFormat.format(date));
        }
      else
        v.setText(null);
      }

    /**
     * Rebuilds the attachment strip on each bind and hides it when the list is empty. Attachments
     * whose AttachView.bind returns false are left out. The fragment is set as callback, so
     * buttons reach onDownload and onOpen.
     */
    private void bindAttachments(ViewGroup parent, List<MailAttachment> list)
      {
      if(parent == null)
        return;

      AttachView av;
      parent.removeAllViews();
      if(list == null || list.size() == 0)
        {
        parent.setVisibility(View.GONE);
        return;
        }

      parent.setVisibility(View.VISIBLE);
      for(int i = 0; i < list.size(); i++)
        {
        av = new AttachView(parent.getContext());
        if(av.bind(list.get(i)))
          {
          parent.addView(av);
          av.setOnSaveCallback(MailFragment.this);
          }
        }
      }

    /**
     * position is already a message index, mapped by getView. This binds the header, avatar, time
     * and divider, and moves the message's WebView into this row when its holder exists.
     */
    public View getMessageView(final int position, View convertView, ViewGroup parent)
      {
      final MailMessage message = (MailMessage)getItem(position);
      if(convertView == null)
        convertView = inflater.inflate(R.layout.record_mail_display, parent, false);

      if(message == null)
        return(convertView);

      final View root       = convertView;
      ImageView image       = (ImageView)root.findViewById(R.id.icon);
      TextView  subject     = (TextView)root.findViewById(R.id.name);
      TextView  description = (TextView)root.findViewById(R.id.subject);
      TextView  time        = (TextView)root.findViewById(R.id.time);

      View head = root.findViewById(R.id.title);
      if(head != null)
        {
        head.setLongClickable(true);
        head.setClickable(true);
        head.setOnLongClickListener(new View.OnLongClickListener()
          {
          @Override
          public boolean onLongClick(View v)
            {
            // Long-pressing the header offers deletion of this message.
            showDeleteDialog(message);
            return true;
            }
          });

        head.setOnClickListener(new View.OnClickListener()
          {
          @Override
          public void onClick(View v)
            {
            if(adapter == null)
              return;

            // When collapsed, any non-first position is remapped to the last message; getView
            // already passes messageCount - 1 there, so the index normally stays the same.
            int index = position;
            if(collapsed && position != 0)
              index = adapter.messageCount - 1;

            ViewGroup content = (ViewGroup)root.findViewById(R.id.content_panel);
            if(content == null)
              return;

            // Opening shows the panel and queues a body load. Closing hides it, and clearing the
            // holder makes later binds treat the message as closed.
            if(content.getVisibility() == View.GONE)
              {
              content.setVisibility(View.VISIBLE);
              loadMessageView(root.getContext(), root, index);
              }
            else
              {
              content.setVisibility(View.GONE);
              if(position < holders.size())
                  holders.set(index, null);

              notifyDataSetChanged();
              }
            }
          });
        }

      if(subject != null)
        {
        subject.setText(message.from);
        subject.setTypeface(null, message.isReaded? Typeface.NORMAL : Typeface.BOLD);
        }
      if (description != null)
        {
        String text = message.subject;
        if(message.subject != null)
          {
          description.setText(text.trim());
          description.setTypeface(null, message.isReaded ? Typeface.NORMAL : Typeface.BOLD);
          }
        else
          description.setText(null);
        }

      if(image != null)
        {
        // Avatar choice: the server icon, or the default server image when no icon loads, if the
        // sender matches the server. Otherwise the app logo for the welcome message, or else a
        // letter avatar from the first character, so "Broker" gives "B".
        if(server != null && (TextUtils.equals(server.company, message.from) || TextUtils.equals(server.name, message.from)))
          {
          Bitmap bitmap = ReferralApi.loadServerIcon(server, true);
          if(bitmap == null)
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_server_default);
          image.setImageDrawable(new MailListFragment.ServerAvatarDrawable(bitmap, root.getContext()));
          }
        else if(message.isWelcome())
          {
          Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_small_version);
          image.setImageDrawable(new MailListFragment.ServerAvatarDrawable(bm, root.getContext()));
          }
        else
          {
          String name = message.from;
          // A null or empty sender is passed to LetterAvatarDrawable unchanged.
          if(name != null && name.length() >= 1)
            name = name.substring(0, 1);
          LetterAvatarDrawable drawable = new LetterAvatarDrawable(root.getContext(), name, message.from);
          image.setImageDrawable(drawable);
          }
        }

      bindTime(time, message.time);

      ViewGroup content      = (ViewGroup)root.findViewById(R.id.content_panel);
      ViewGroup webViewHolder = (ViewGroup)root.findViewById(R.id.web_view_holder);
      View progressBar  = root.findViewById(R.id.progress_bar);

      // Rows are recycled, so a holder's WebView may still sit in another row's container. It is
      // detached there and added here before the body is shown.
      if(content != null && webViewHolder != null && progressBar != null)
        {
        ViewGroup attachments = (ViewGroup)root.findViewById(R.id.attachments);
        if(position < holders.size() && holders.get(position) != null)
          {
          MailViewHolder holder = holders.get(position);
          WebView webView = holder.webView;
          ViewGroup webViewParent = (ViewGroup) webView.getParent();
          if(webViewParent != webViewHolder)
            {
            webViewHolder.removeAllViews();
            if(webViewParent != null)
              detachView(webViewParent, webView);
            webViewHolder.addView(webView);
            }

          // The progress bar stays visible until loadHtml sets loaded on the UI thread.
          progressBar.setVisibility(holder.loaded? View.GONE : View.VISIBLE);
          content.setVisibility(View.VISIBLE);
          attachments.setVisibility(View.VISIBLE);
          bindAttachments(attachments, holder.attachments);
          }
        else
          {
          content.setVisibility(View.GONE);
          attachments.setVisibility(View.GONE);
          }
        }

      View separator = root.findViewById(R.id.divider);
      if(separator != null)
        {
        // The divider is hidden above the first row, and above the last message of a collapsed
        // thread of 3 or more, where the expand row sits. Otherwise it uses the plain divider
        // colour when this or the previous message is open, and the chat separator drawable when
        // both are closed.
        if(position == 0)
          separator.setVisibility(View.GONE);
        else
          if(!collapsed || position != messageCount - 1 || messageCount < 3)
            {
            boolean something  = false;
            separator.setVisibility(View.VISIBLE);
            something |= holders.get(position) != null;
            if(position > 0)
              something |= holders.get(position - 1) != null;
            if(something)
              separator.setBackgroundResource(R.color.color_list_divider);
            else
              separator.setBackgroundResource(R.drawable.chat_list_separator);
            }
          else
            separator.setVisibility(View.GONE);
        }

      return root;
      }

    /**
     * The label shows how many messages are hidden, messageCount - 2; 6 messages give 4. A click
     * goes to the adapter's onClick.
     */
    public View getExpandView(View convertView, ViewGroup parent)
      {
      if(convertView == null)
        convertView = inflater.inflate(R.layout.record_mail_expand, parent, false);

      TextView expand = (TextView)convertView.findViewById(R.id.button_expand);
      if(expand != null)
        {
        expand.setText(getString(R.string.mail_expand_message, messageCount - 2));
        expand.setOnClickListener(this);
        }

      return(convertView);
      }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
      {
      // Collapsed rows other than row 0 show the last message; 5 messages map row 2 to message 4.
      // Expanded rows map one to one.
      if(getItemViewType(position) != 0) // is message
        return !collapsed ? getMessageView(position, convertView, parent)
                          : getMessageView(position == 0? 0 : messageCount - 1, convertView, parent);

      return(getExpandView(convertView, parent));
      }

    @Override
    public int getCount()
      {
      // Threads of up to 3 messages return their size either way; longer ones return 3 while
      // collapsed.
      if(messageCount <= 3)
        return(messageCount);

      return collapsed ? 3 : messageCount;
      }

    @Override
    public Object getItem(int position)
      {
      // Falls back to an empty MailMessage with id 0 when the terminal or entry is missing, so
      // callers always get an object.
      MailMessage entry = null;

      TerminalMail terminal = Terminal.peekInstance();
      if(terminal != null)
        entry = terminal.mailViewGet(mailId, position);

      if(entry == null)
        entry = new MailMessage(0, "", "", 0, "", 0, 0, false);

      return(entry);
      }

    @Override
    public long getItemId(int position)
      {
      // Row position doubles as the id, so ids shift when rows change.
      return position;
      }

    @Override
    public void onClick(View v)
      {
      // Expanding cannot be undone here; getCount switches to the full messageCount.
      collapsed = false;
      notifyDataSetChanged();
      }

    @Override
    public void notifyDataSetChanged()
      {
      Terminal terminal = Terminal.peekInstance();
      if(terminal == null)
        return;

      // The terminal view is rebuilt first, so mailViewTotal and later mailViewGet calls reflect
      // deletions and new mail. With no terminal, the ListView is not refreshed at all.
      terminal.mailRebuildView();
      server       = ServersBase.get(terminal.networkServerHash());
      messageCount = terminal.mailViewTotal(mailId);

      super.notifyDataSetChanged();
      }
    }

  /**
   * Shared monitor for loadMessageView, messageObserver and the loader thread; each notify wakes
   * the loader wherever it waits.
   */
  private final Object queueLock = new Object();

  /**
   * On a mail event it wakes the loader so a requeued item gets another try, then refreshes the
   * list. When the thread has more than one message, it requeues the last message's body and
   * updates the options menu.
   */
  private EventListener messageObserver = new EventListener()
    {
    @Override
    public void onEvent(int result, int ids, Object objects)
      {
      synchronized(queueLock)
        {
        queueLock.notify();
        }

      if(adapter != null)
        adapter.notifyDataSetChanged();
      if(adapter != null && adapter.messageCount > 1)
        loadMessageView(getActivity(), null, adapter.messageCount - 1);
      updateOptionsMenu();
      }
    };

  /**
   * Retries a parked attachment only on result 0 for one of the two attachment permission ids; the
   * id decides between open and save.
   */
  private EventListener permissionObserver = new EventListener()
    {
    @Override
    public void onEvent(int result, int id, Object objects)
      {
      if(result != 0)
        return;

      if(id != R.id.permission_attachment_save && id != R.id.permission_attachment_show)
        return;

      MailAttachment att = pendingAttachment;
      // The slot is cleared before retrying; if the permission is still missing,
      // saveOrShowAttachment parks the attachment again.
      pendingAttachment = null;

      saveOrShowAttachment(att, id == R.id.permission_attachment_show);
      }
    };

  /**
   * The loader thread starts before any request is queued. After subscribing, the adapter is
   * refreshed and the last message's body is queued whenever the thread has at least one message.
   */
  @Override
  public void onResume()
    {
    super.onResume();

    setTitleRes(R.string.menu_mail);
    resetMainActivity();

    loaderThread = new Thread(this);
    loaderThread.start();

    Publisher.subscribe(11, messageObserver);
    Publisher.subscribe(1, messageObserver);
    Publisher.subscribe(1025, permissionObserver);

    if(adapter != null)
      {
      adapter.notifyDataSetChanged();
      if(adapter.messageCount > 0)
        loadMessageView(getActivity(), null, adapter.messageCount - 1);
      }
    }

  /**
   * Without arguments, without a terminal or with "MailId" missing, the empty child is shown.
   * Otherwise the adapter is built and holders sized to its row count; loadMessageView grows
   * holders later for higher message indexes.
   */
  @Override
  public void onViewCreated(View root, Bundle savedInstanceState)
    {
    listView  = (ListView)root.findViewById(R.id.content_list);
    flipper   = (ViewFlipper) root.findViewById(R.id.view_flipper);

    Terminal terminal = Terminal.peekInstance();
    Bundle   extras   = getArguments();
    if(extras == null || terminal == null)
      {
      flipper.setDisplayedChild(1);
      return;
      }

    long id = extras.getLong("MailId", -1);
    if(id == -1)
      flipper.setDisplayedChild(1);
    else
      {
      flipper.setDisplayedChild(0);
      if(listView != null)
        {
        adapter = new MailAdapter(getActivity(), id);
        holders.setSize(adapter.getCount());
        listView.setAdapter(adapter);
        }
      }
    }

  /**
   * AttachView save button: the file goes to the downloads location, which may first need the
   * storage permission.
   */
  @Override
  public void onDownload(MailAttachment a)
    {
    saveOrShowAttachment(a, false);
    }

  /**
   * AttachView open button: the file is written to the cache and handed to another app, with no
   * permission check.
   */
  @Override
  public void onOpen(MailAttachment a)
    {
    saveOrShowAttachment(a, true);
    }

  @Override
  public void onRemove(MailAttachment a)
    {

    }

  /**
   * Unsubscribing comes first so no event queues new work. Clearing the queue drops pending
   * requests. The interrupt ends the loader's wait, and join blocks until any body it is building
   * has finished.
   */
  @Override
  public void onPause()
    {
    super.onPause();

    Publisher.unsubscribe(11, messageObserver);
    Publisher.unsubscribe(1, messageObserver);
    Publisher.unsubscribe(1025, permissionObserver);

    pendingQueue.clear();
    if(loaderThread != null)
      {
      loaderThread.interrupt();

      try
        {
        loaderThread.join();
        } catch(InterruptedException ignored) { }

      loaderThread = null;
      }
    }

  /**
   * Creates the message's holder and WebView on first use, and moves the WebView into root's
   * container when a row is given. Then it queues a load. Observers pass a null root; the WebView
   * then reaches a row through getMessageView.
   */
  private void loadMessageView(Context context, View root, int position)
    {
    MailMessage message = (MailMessage)adapter.getItem(position);
    if(message == null)
      return;

    if(holders.size() <= position)
      holders.setSize(position + 1);
    MailViewHolder holder = holders.get(position);
    if(holder == null)
      {
      holder = new MailViewHolder();
      holder.webView  = new MailWebView(context);
      holder.attachments  = new ArrayList<>();
      holders.set(position, holder);
      // The refresh rebinds rows so the row showing this message picks up the new holder and its
      // WebView.
      adapter.notifyDataSetChanged();
      }

    ViewGroup webViewHolder = null;
    if(root != null)
      webViewHolder = (ViewGroup) root.findViewById(R.id.web_view_holder);

    holder = holders.get(position);
    WebView webView = holder.webView;
    ViewGroup webViewParent = (ViewGroup)webView.getParent();
    // The WebView is detached from its old parent only when it is moving to a different container.
    if(webViewParent != null && webViewParent != webViewHolder)
      detachView(webViewParent, webView);

    if(webViewHolder != null && webViewParent != webViewHolder)
      {
      webViewHolder.removeAllViews();
      webViewHolder.addView(webView);
      }

    try
      {
      synchronized(queueLock)
        {
        // put and notify happen under queueLock, and run checks isEmpty under the same lock before
        // waiting, so a request queued between its poll and its wait is not missed.
        pendingQueue.put(new MailQueueItem(message.id, holder));
        queueLock.notify();
        }
      } catch(InterruptedException ignored) { }
    }

  /**
   * Copies the attachment stream in 256-byte chunks, to the "attaches" cache when opening and to
   * downloads when saving. Codes: 0 opened, 1 saved, 2 no context, 3 no app could open it, 4 file
   * or read failure.
   */
  private int writeAttachment(Context context, MailAttachment attachment, boolean open)
    {
    if(context == null)
      return 2;

    File   file = open ? FileStorage.getCacheFile(context, attachment.getShortName(), "attaches")
                       : FileStorage.getDownloadFile(context, attachment.getShortName(), "");

    FileOutputStream fos = file == null? null : openOutputStream(file);
    if (fos == null)
      {
      Journal.add("Mail", "unable to access downloads directory");
      return (4);
      }

    String shortName = attachment.getShortName();
    byte[] buffer = new byte[256];
    int read;

    try
      {
      InputStream stream = attachment.getStream();
      while((read = stream.read(buffer)) != -1)
        fos.write(buffer, 0, read);

      fos.close();
      }
    catch(IOException ignored)
      {
      Journal.add("Mail", "unable to download attachment[" + shortName + "]");
      return (4);
      }

    // Saving ends here with code 1; only opening goes on to hand the file to another app through
    // fileVerifier.
    if(!open)
      return(1);

      //open attachment
    if(!fileVerifier.openFile(file, requireContext()))
      return(3);

    return 0;
    }

  /**
   * Saving needs WRITE_EXTERNAL_STORAGE. Without it, the attachment is parked and
   * permissionObserver retries after the grant. The result code becomes a toast: saved with its
   * name, I/O error, or no app for its extension, e.g. ".pdf" from "report.pdf". Codes 0 and 2
   * stay silent.
   */
  private void saveOrShowAttachment(MailAttachment attachment, boolean open)
    {
    int id = open? R.id.permission_attachment_show : R.id.permission_attachment_save;

    if(attachment == null)
      return;

    if(!open && !checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, id))
      {
      pendingAttachment = attachment;
      return;
      }

    Context context = getActivity();
    if(context == null)
      return;

    int code = writeAttachment(context, attachment, open);

    String msg = null;
    switch(code)
      {
      case 0: //ok
        break;

      case 1: //downloaded
        msg = context.getString(R.string.attachment_io_saved, attachment.getShortName());
        break;

      case 4: //io
        msg = context.getString(R.string.attachment_io_error);
        break;

      case 3:
        {
        String path = attachment.getPath();
        int ext = path.lastIndexOf('.');
        String str = ext >= 0? path.substring(ext) : path;
        msg = context.getString(R.string.attachment_no_app, str);
        }
        break;

      case 2:
        break;
      }

    if(msg != null)
      {
      Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
      if(toast != null)
        toast.show();
      }
    }

  /**
   * Single slot: a second save before the grant replaces the first request.
   */
  public MailAttachment pendingAttachment = null;

  /**
   * Offers one "delete" item. After deleting, the adapter is refreshed. If the thread is now
   * empty, the thread list is refreshed too, and tablets show the chart pane while phones close
   * this fragment.
   */
  private void showDeleteDialog(final MailMessage message)
    {
    final Context context = getActivity();
    final Terminal terminal = Terminal.peekInstance();

    if(context == null || message == null || terminal == null)
      return;

    Resources resources = context.getResources();
    if(resources == null)
      return;

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    CharSequence[] mail_items = new CharSequence[1];
    mail_items[0] = resources.getString(R.string.mail_delete);

    builder.setTitle(message.subject)
           .setItems(mail_items, new DialogInterface.OnClickListener()
             {
             @Override
             public void onClick(DialogInterface dialog, int which)
               {
               terminal.mailDelete(message.id);
               if(adapter == null)
                 return;

               adapter.notifyDataSetChanged();
               if(adapter.getCount() != 0)
                 return;

               if(listFragment != null)
                 listFragment.notifyDataSetChanged();

               if(DeviceUtils.isTablet())
                 navigator.navigate(R.id.content_right, R.id.nav_chart, null);
               else
                 navigator.close(MailFragment.this);
               }
             });
    Dialog menuDialog = builder.create();
    if(menuDialog != null)
      menuDialog.show();
    }

  /**
   * Reply stores the last message's id as "ParentId" in this fragment's own arguments. It then
   * passes that same bundle, which still carries "MailId", to the send screen, in the right pane
   * on tablets. It returns false when there is no list adapter or no rows.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
    {
    if(item == null || listFragment == null)
      return(false);

    if(item.getItemId() != R.id.menu_mail_send)
      return(false);

    if(adapter != null && adapter.getCount() > 0)
      {
      MailMessage message = (MailMessage)adapter.getItem(adapter.messageCount - 1);
      Bundle bundle = getArguments();

      if(bundle != null)
        bundle.putLong("ParentId", message.id);

      int actionId = DeviceUtils.isTablet() ? R.id.content_right : R.id.content;
      navigator.navigate(actionId, R.id.nav_send_mail, bundle);
      return(true);
      }

    return(false);
    }

  /**
   * The reply item is always shown as an action but disabled when there is no terminal or mail is
   * disabled.
   */
  @Override
  public void addMenuItems(Menu menu, MenuInflater inflater) {
    TerminalMail terminal = Terminal.peekInstance();

    MenuItem item = menu.add(Menu.NONE, R.id.menu_mail_send, Menu.NONE, R.string.mail_reply);
    item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_mail_reply));

    if(terminal == null || !terminal.mailIsMailEnabled())
      item.setEnabled(false);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public void onAttach(Activity activity)
    {
    super.onAttach(activity);
    // MailListFragment.getAdapter is read once per attach.
    listFragment = MailListFragment.getAdapter();
    }

  /**
   * Returns null when the file can't be opened; writeAttachment reports that as code 4.
   */
  public FileOutputStream openOutputStream(File file)
    {
    try
      {
      return new FileOutputStream(file);
      } catch(FileNotFoundException ignored) { }
    return(null);
    }

  // loads queued message bodies in the background
  @Override
  public void run()
    {
    Thread thread = Thread.currentThread();

    // poll never blocks. When the queue is empty, the loader waits on queueLock, and an interrupt
    // during the wait ends the loop. The interrupt flag is also checked on each pass.
    while(!thread.isInterrupted())
      {
      MailQueueItem item = pendingQueue.poll();
      if(item == null)
        {
        try
          {
          synchronized(queueLock)
            {
            // Checking emptiness under the lock pairs with loadMessageView's locked put and
            // notify, so the wait starts only when nothing is queued.
            if(pendingQueue.isEmpty())
              queueLock.wait();
            }
          } catch(InterruptedException ignored)
          {
          break;
          }
        }
      else if(!loadMessageBody(item))
        try
          {
          // A body that could not be built goes back to the tail of the queue and is tried again
          // once a mail event or a new request wakes the loader; an item without a holder is
          // dropped.
          if(item.holder != null)
            pendingQueue.put(item);
          synchronized(queueLock)
            {
            // After a failed load, the loader waits for the next notify even if other requests are
            // queued, so they too stay until a mail event or new request arrives.
            queueLock.wait();
            }
          } catch(InterruptedException ignored)
          {
          break;
          }
      }
    }
  }
