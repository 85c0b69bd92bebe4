package net.syronix.channels;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import unnamed.BindingIds;
import unnamed.ChatAdapter;
import unnamed.ChatRepository;
import unnamed.LayoutRes;
import unnamed.NetworkState;
import unnamed.PermissionHelper;
import unnamed.PublisherListener;
import unnamed.ViewAnimations;
import unnamed.ViewIds;
import net.syronix.ui.Publisher;

public abstract class BaseChatFragment extends BaseHiltChildFragment {

   private boolean chatEnabled = false;
   protected int unreadCount = 0;
   protected RecyclerView messageList;
   private ChatTimeSpacer timeSpacer;
   private View scrollDownContainer;
   private ImageButton scrollDownButton;
   private TextView unreadCounter;
   private View emptyView;

   protected ChatViewModel chatViewModel;
   protected MessageMenuViewModel messageMenuViewModel;

   @Inject
   ChatRepository sessionManager;
   @Inject
   PermissionHelper permissionChecker;
   @Inject
   NetworkState networkState;

   public BaseChatFragment() {
      super(2);
   }

   public BaseChatFragment(int orientation) {
      super(orientation);
   }

   /**
    * Calculates first visible position in recyclerview
    */
   private int firstVisiblePosition(RecyclerView list) {
      if (list != null && list.getLayoutManager() instanceof LinearLayoutManager) {
         LinearLayoutManager layoutManager = (LinearLayoutManager)list.getLayoutManager();
         return layoutManager.findFirstVisibleItemPosition();
      }
      return -1;
   }

   /**
    * Calculates first fully visible position in recyclerview
    */
   private int firstFullyVisiblePosition(RecyclerView list) {
      if (list != null && list.getLayoutManager() instanceof LinearLayoutManager) {
         LinearLayoutManager layoutManager = (LinearLayoutManager)list.getLayoutManager();
         return layoutManager.findFirstCompletelyVisibleItemPosition();
      }
      return -1;
   }

   /**
    * Scrolls recyclerview to bottom
    */
   private void scrollToBottom() {
      if (messageList == null)
         return;

      ChatAdapter adapter = getChatAdapter();

      if (adapter == null)
         return;

      int lastItem = adapter.getItemCount();
      messageList.scrollToPosition(lastItem - 1);
   }

   /**
    * Sets scroll down button visibility
    */
   private void setScrollButtonVisible(boolean show) {
      boolean hidden = (show && scrollDownContainer.getScaleX() == 0.f);
      boolean shown = (!show && scrollDownContainer.getScaleX() > 0.8f);

      if (hidden) {
         ViewAnimations.show(scrollDownContainer);
      } else if (shown) {
         ViewAnimations.hide(scrollDownContainer);
      }
   }

   /**
    * Update time spacer
    */
   private void updateTimeSpacer() {
      if (timeSpacer == null)
         return;

      if (messageList == null || messageList.getChildCount() == 0) {
         timeSpacer.setVisibility(View.INVISIBLE);
         return;
      }

      View child = messageList.getChildAt(0);
      Object data = child.getTag();

      if (data instanceof ChatMessage)
         timeSpacer.setTime(((ChatMessage)data).time);
      else if (data instanceof PushMessage) {
         PushMessage message = (PushMessage)data;
         timeSpacer.setTime(message.getTime());
      }

      if (child.getY() < 0.f)
         timeSpacer.setVisibility(View.VISIBLE);
      else
         timeSpacer.setVisibility(View.INVISIBLE);
   }

   /**
    * Get current chat adapter
    */
   protected abstract ChatAdapter getChatAdapter();

   @Override
   public void onStart() {
      super.onStart();
      Publisher.subscribe(1030, updateListener);
      Publisher.subscribe(1020, chatEventListener);
      updateChatEnabled();
   }

   @Override
   public void onStop() {
      super.onStop();
      Publisher.unsubscribe(1020, chatEventListener);
      Publisher.unsubscribe(1030, updateListener);
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      messageList = view.findViewById(ViewIds.message_list);

      if (messageList != null) {
         messageList.addOnScrollListener(scrollListener);
      }

      timeSpacer = view.findViewById(ViewIds.time_spacer);
      scrollDownContainer = view.findViewById(ViewIds.scroll_down_container);
      scrollDownButton = view.findViewById(ViewIds.scroll_down_button);
      unreadCounter = view.findViewById(ViewIds.unread_counter);
      emptyView = view.findViewById(ViewIds.empty_view);

      if (scrollDownButton != null) {
         scrollDownButton.setOnClickListener(this::onScrollButtonClick);
      }

      updateUnreadBadge(unreadCount);

      if (!permissionChecker.isPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE))
         permissionChecker.hasPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
   }

   @Override
   protected boolean isAllSelected() {
      return false;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
      messageMenuViewModel = new ViewModelProvider(this).get(MessageMenuViewModel.class);
   }

   protected void refreshUnreadCount() {
      updateUnreadBadge(unreadCount);
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      ViewDataBinding binding = DataBindingUtil.inflate(inflater, LayoutRes.chat_fragment, container, false);
      binding.setLifecycleOwner(this);
      binding.setVariable(BindingIds.viewModel, chatViewModel);
      return binding.getRoot();
   }

   /**
    * Calculates last visible position in recyclerview
    */
   protected int lastVisiblePosition(RecyclerView list) {
      if (list != null && list.getLayoutManager() instanceof LinearLayoutManager) {
         LinearLayoutManager layoutManager = (LinearLayoutManager)list.getLayoutManager();
         return layoutManager.findLastVisibleItemPosition();
      }
      return -1;
   }

   protected final boolean isChatEnabled() {
      return chatEnabled;
   }

   protected void addUnreadCount(int number) {
      if (number < 0)
         number = 0;

      unreadCount += number;

      if (messageList != null) {
         ChatAdapter adapter = getChatAdapter();
         if (adapter != null) {
            int firstVisible = firstFullyVisiblePosition(messageList);
            if (firstVisible + number >= adapter.getItemCount()) {
               unreadCount = 0;
            }
         }
      }

      updateUnreadBadge(unreadCount);
   }

   /**
    * Action on user scrolls near list top
    */
   protected void onNearTop() {
   }

   /**
    * Action on user scrolls near list end
    */
   protected void onNearEnd() {
   }

   protected void onScrollButtonClick(View view) {
      if (view.getScaleX() == 1.f) {
         scrollToBottom();
      }
   }

   /**
    * Method to handle recyclerview position change
    */
   protected void onVisibleRangeChanged(int firstVisiblePosition, int lastVisiblePosition) {
   }

   /**
    * Updates unread items count in badge
    */
   protected void updateUnreadBadge(int value) {
      if (unreadCounter == null || scrollDownContainer == null)
         return;

      unreadCounter.setText(String.valueOf(value));
      unreadCounter.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
   }

   /**
    * Update chat enabled state
    */
   protected void updateChatEnabled() {
      chatEnabled = sessionManager.getLoginState() == 1 &&
         networkState.isOnline();
   }

   /**
    * Handle chat event
    */
   protected void onChatEvent(int eventCode, boolean isCurrentlyReading, long id) {
      if (messageList == null)
         return;

      ChatAdapter adapter = getChatAdapter();

      if (adapter == null)
         return;

      int firstFullyVisible = firstFullyVisiblePosition(messageList);

      if (eventCode == 6) {
         int oldItemCount = adapter.getItemCount();

         adapter.refresh();

         int newItemCount = adapter.getItemCount();
         int diff = newItemCount - oldItemCount;

         if (isCurrentlyReading)
            messageList.scrollToPosition(adapter.getItemCount() - 1);
         else if (firstFullyVisible + diff >= oldItemCount) {
            scrollToBottom();
         }
      } else if (eventCode == 4) {
         adapter.refresh();
      } else if (eventCode == 5) {
         adapter.refresh();
      }

      if (emptyView != null) {
         emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
      }
   }

   protected void updateEmptyView() {
      ChatAdapter adapter = getChatAdapter();

      if (adapter == null)
         return;

      if (emptyView != null) {
         emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
      }
   }

   private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
         if (timeSpacer == null)
            return;

         if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            timeSpacer.animate().alpha(1.f).setDuration(300);
         } else {
            timeSpacer.animate().alpha(0.f).setDuration(300);
         }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
         ChatAdapter adapter = getChatAdapter();

         if (scrollDownContainer == null || adapter == null)
            return;

         updateTimeSpacer();

         int lastVisible = lastVisiblePosition(recyclerView);
         int firstVisible = firstVisiblePosition(recyclerView);

         boolean atBottom = (lastVisible == adapter.getItemCount() - 1);
         int height = lastVisible - firstVisible;

         onVisibleRangeChanged(firstVisible, lastVisible);

         setScrollButtonVisible(!atBottom);

         if (atBottom) {
            refreshUnreadCount();
         }

         if (firstVisible + height >= adapter.getItemCount()) {
            onNearEnd();
         }

         if ((firstVisible <= 1)) {
            onNearTop();
         }
      }
   };

   private final PublisherListener updateListener = new PublisherListener() {
      @Override
      public void onEvent(int event, int init, Object data) {
         updateChatEnabled();
      }
   };

   private final PublisherListener chatEventListener = new PublisherListener() {
      @Override
      public void onEvent(int event, int init, Object data) {
         if (event == 25)
            updateChatEnabled();
      }
   };
}
