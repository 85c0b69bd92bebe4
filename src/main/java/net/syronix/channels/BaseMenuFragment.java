/*
 * Base fragment that sends toolbar title, subtitle and options-menu building to an attached
 * ScrollListener, and turns context menus into popups through the injected PopupListener. The
 * constructors fix the requested screen orientation and whether subtitle sizing applies. onStart
 * resets title and subtitle, applies the orientation unless RenderOptions reports it locked, then
 * rebuilds the menu. setSubtitle re-sends any stored title, so the size value that goes with the
 * title always reflects the current subtitle.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import javax.inject.Inject;

import net.syronix.metatrader5.AppComponent;
import net.syronix.metatrader5.ui.common.ContextMenuWrapper;
import unnamed.PopupListener;
import unnamed.RenderOptions;
import unnamed.ScrollListener;
import unnamed.SelectableFragment;

public abstract class BaseMenuFragment extends BaseHiltFragment implements SelectableFragment {

   /**
    * Consulted for every context popup built here; when onPopupDismissRequested returns true, the
    * platform context menu is cleared.
    */
   @Inject
   PopupListener menuHandler;
   @Inject
   RenderOptions orientationController;

   private String title;
   private String subtitle;
   /**
    * Receives title, subtitle and menu callbacks; while it is null, the setters only store values
    * and onCreateOptionsMenu skips it.
    */
   private ScrollListener menuListener;
   /**
    * When true and a subtitle is present, titles go out with 13 instead of 17, and subtitles
    * always go out with 17 instead of 13.
    */
   private final boolean subtitleEnabled;
   private final int requestedOrientation;

   private void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      // Both the menu and its info are required; without either, nothing is built and the platform
      // menu is left as it is.
      if (menu == null || menuInfo == null)
         return;

      FragmentActivity activity = getActivity();
      ContextMenuWrapper menuWrapper = new ContextMenuWrapper(activity, menu);
      // Subclasses fill the wrapper through the usual onCreateContextMenu hook, so the same item
      // code serves both platform menus and the popup.
      onCreateContextMenu(menuWrapper, v, menuInfo);
      ContextPopupMenu popupMenu = new ContextPopupMenu(getContext(), orientationController);
      popupMenu.setMenu(menuWrapper);
      popupMenu.setCallback(popupMenuListener);

      // Clearing happens only when the subclass added at least one visible item and the handler
      // accepts the popup, leaving the platform menu empty.
      if (menuWrapper.hasVisibleItems() && menuHandler.onPopupDismissRequested(popupMenu))
         menu.clear();
   }

   /**
    * Adapter that can be registered on views so that their context-menu requests go through
    * createContextMenu.
    */
   private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
         createContextMenu(menu, v, menuInfo);
      }
   };

   /**
    * Popup selections go to onContextItemSelected, so subclasses handle them exactly like platform
    * context-menu selections.
    */
   private ContextPopupMenu.Callback popupMenuListener = new ContextPopupMenu.Callback() {
      @Override
      public boolean onItemSelected(MenuItem item) {
         return onContextItemSelected(item);
      }
   };

   @Override
   public void onStart() {
      super.onStart();
      // Both are reset on every start; setSubtitle runs second and re-sends the title only when a
      // non-empty one is stored, which is not the case after setTitle(null).
      setTitle(null);
      setSubtitle(null);

      Activity activity = getActivity();

      if (activity != null) {
         if (!orientationController.isOrientationLocked())
            activity.setRequestedOrientation(requestedOrientation);

         // Cleared again directly, without notifying the listener, whenever an activity is
         // present.
         subtitle = null;
      }

      // Rebuilding the options menu lets subclasses and the listener re-apply their items after
      // the reset above.
      refreshMenu();
   }

   /**
    * Finds view in parent fragment
    */
   protected <T extends View> T findView(int id) {
      return requireView().findViewById(id);
   }

   /**
    * Hide view from parent fragment
    */
   protected void hideView(View view) {
      view.setVisibility(View.GONE);
   }

   /**
    * Hides view on request, shows it otherwise
    */
   protected void setViewHiddenIf(View view, boolean hidden) {
      if (hidden)
         hideView(view);
      else
         showView(view);
   }

   /**
    * Hides all views
    */
   protected void hideViews(View... views) {
      for (View view : views)
         hideView(view);
   }

   /**
    * Forces activity to fire back navigation
    */
   protected void requestBackNavigation() {
      if (generatedComponent() instanceof AppComponent) {
         ((AppComponent) generatedComponent()).navigation.back();
      }
   }

   /**
    * Forces fragment to refresh toolbar menu
    */
   protected boolean refreshMenu() {
      Activity activity = getActivity();
      // isAdded stops items from being built for a fragment that has no host. The return value
      // reports only whether an activity exists, so it can be true even when nothing was built.
      if (activity != null && isAdded()) {
         // Builds the options menu of this fragment on a detached popup menu
         PopupMenu menu = new PopupMenu(getActivity(), null);
         onCreateOptionsMenu(menu.getMenu(), activity.getMenuInflater());
      }
      return activity != null;
   }

   /**
    * Hook for subclasses to add items; by default it adds none.
    */
   public void onCreateMenuItems(Menu menu, MenuInflater inflater) {

   }

   /**
    * Sets fragment subtitle
    */
   protected final void setSubtitle(String subtitle) {
      // Sent before the field is updated; the listener receives 17 when subtitles are enabled and
      // 13 otherwise.
      if (menuListener != null)
         menuListener.onSubtitleChanged(subtitle, subtitleEnabled ? 17 : 13);

      this.subtitle = subtitle;

      // The title is re-sent so that its size value is recomputed against the new subtitle. For
      // example, with subtitleEnabled true, title "A" and a new non-empty subtitle, "A" goes out
      // again with 13.
      if (this.title != null && !this.title.isEmpty()) {
         setTitle(this.title);
      }
   }

   /**
    * Sets fragment title (by resource id)
    *
    * @param id resource id
    */
   protected void setTitleRes(int id) {
      setTitle(getString(id));
   }

   /**
    * Sets fragment title
    */
   protected final void setTitle(String title) {
      if (menuListener != null) {
         // Examples: with subtitleEnabled false, the result is 17 whatever the subtitle is; true
         // with subtitle "B" gives 13; true with a null or empty subtitle gives 17.
         if (subtitleEnabled && !TextUtils.isEmpty(subtitle)) {
            menuListener.onTitleChanged(title, 13);
         } else {
            menuListener.onTitleChanged(title, 17);
         }
      }

      this.title = title;
   }

   @Override
   public final void setMenuListener(ScrollListener listener) {
      menuListener = listener;
   }

   protected void onNavigateUp() {
      if (generatedComponent() instanceof AppComponent) {
         ((AppComponent) generatedComponent()).navigation.back();
      }
   }

   /**
    * Displays content by resource id in system toast
    *
    * @param id string resource id
    */
   protected void showToastRes(int id) {
      showToast(getString(id));
   }

   /**
    * Any exception from building or showing the toast is caught and its stack trace printed, so
    * callers never see it.
    */
   protected void showToast(String text) {
      try {
         Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
         toast.show();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   protected void showView(View view) {
      view.setVisibility(View.VISIBLE);
   }

   protected void setViewVisibleIf(View view, boolean visible) {
      if (visible) {
         showView(view);
      } else {
         hideView(view);
      }
   }

   protected void showViews(View... views) {
      for (View view : views)
         showView(view);
   }

   /**
    * Defaults to portrait orientation with subtitle sizing off.
    */
   public BaseMenuFragment() {
      super();
      subtitleEnabled = false;
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
   }

   public BaseMenuFragment(boolean subtitleEnabled) {
      super();
      this.subtitleEnabled = subtitleEnabled;
      this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
   }

   public BaseMenuFragment(int orientation) {
      super();
      this.subtitleEnabled = false;
      this.requestedOrientation = orientation;
   }

   public BaseMenuFragment(int orientation, boolean subtitleEnabled) {
      super();
      this.subtitleEnabled = subtitleEnabled;
      this.requestedOrientation = orientation;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      // Called before super.onCreate, this makes the fragment receive onCreateOptionsMenu
      // callbacks from its host.
      setHasOptionsMenu(true);
      super.onCreate(savedInstanceState);
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // The menu is cleared first so that stale items never reach the subclass. It is cleared
      // again after the subclass and the listener have seen the items, so the host menu keeps none
      // of them.
      menu.clear();
      onCreateMenuItems(menu, inflater);

      if (menuListener != null)
         menuListener.onCreateMenu(menu, inflater);

      menu.clear();
   }
}
