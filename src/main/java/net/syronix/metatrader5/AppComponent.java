/*
 * Every shared app object is built in the field initializers, top to bottom, so each field can
 * only use fields declared above it. MetaTrader5.getAppContext() is called during construction.
 * Every builder method ignores its argument and returns this, so all activities, fragments,
 * services and view models draw from the same instances. Injection goes screen by screen through
 * the matching binder classes, and where a method chains to a base-class step, that step runs
 * first. View models come from one provider map whose key set also serves as Hilt's key list.
 */
package net.syronix.metatrader5;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import net.syronix.channels.ChannelsEventBus;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.LanguageListViewModel;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.SocketChatEngine;
import net.syronix.common.ui.BaseActivity;
import net.syronix.common.ui.BaseActivityBinder;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.ui.MainActivity;
import net.syronix.metatrader5.ui.MainActivityFields;
import net.syronix.metatrader5.ui.NewOrderUseCase;
import net.syronix.metatrader5.ui.accounts.fragments.AccountParamsFieldInjector;
import net.syronix.metatrader5.ui.accounts.fragments.AccountParamsFragment;
import net.syronix.metatrader5.ui.accounts.fragments.AccountTypeFragment;
import net.syronix.metatrader5.ui.accounts.fragments.AccountsFieldInjector;
import net.syronix.metatrader5.ui.accounts.fragments.AccountsFragment;
import net.syronix.metatrader5.ui.accounts.fragments.AllocationResultFieldInjector;
import net.syronix.metatrader5.ui.accounts.fragments.AllocationResultFragment;
import net.syronix.metatrader5.ui.accounts.fragments.BrokerInfoFieldInjector;
import net.syronix.metatrader5.ui.accounts.fragments.BrokerInfoFragment;
import net.syronix.metatrader5.ui.accounts.fragments.BrokerSearchFieldInjector;
import net.syronix.metatrader5.ui.accounts.fragments.BrokerSearchFragment;
import net.syronix.metatrader5.ui.accounts.fragments.FinanceDataFragment;
import net.syronix.metatrader5.ui.accounts.fragments.LoginFragment;
import net.syronix.metatrader5.ui.accounts.fragments.LoginFragmentInjector;
import net.syronix.metatrader5.ui.accounts.fragments.PersonalDataFragment;
import net.syronix.metatrader5.ui.accounts.fragments.PersonalDataFragmentInjector;
import net.syronix.metatrader5.ui.accounts.fragments.PreliminaryDataFragment;
import net.syronix.metatrader5.ui.accounts.fragments.PreliminaryDataFragmentInjector;
import net.syronix.metatrader5.ui.accounts.fragments.RealExperienceFragment;
import net.syronix.metatrader5.ui.accounts.fragments.RealExperienceFragmentInjector;
import net.syronix.metatrader5.ui.about.AboutFragment;
import net.syronix.metatrader5.ui.about.AboutFragmentBinder;
import net.syronix.metatrader5.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader5.ui.common.MetaTraderBaseActivityBinder;
import net.syronix.metatrader5.ui.selected.SelectedFragment;
import net.syronix.metatrader5.ui.selected.SelectedFragmentInjector;
import net.syronix.metatrader5.ui.settings.SettingsFragment;
import net.syronix.metatrader5.ui.settings.SettingsFragmentInjector;
import net.syronix.metatrader5.ui.trade.AbstractTradeFragment;
import net.syronix.metatrader5.ui.symbols.SymbolsFoldersFragment;
import net.syronix.metatrader5.ui.symbols.SymbolsFoldersFragmentBinder;
import net.syronix.metatrader5.ui.symbols.SymbolsFragment;
import net.syronix.metatrader5.ui.symbols.SymbolsFragmentBinder;
import net.syronix.metatrader5.ui.trade.BaseTradeBinder;
import net.syronix.metatrader5.ui.trade.CloseByHandler;
import net.syronix.metatrader5.ui.trade.PendingOrderHandler;
import net.syronix.metatrader5.ui.trade.PositionCopyHandler;
import net.syronix.metatrader5.ui.trade.PositionEditHandler;
import net.syronix.metatrader5.ui.trade.PositionOrderHandler;
import net.syronix.metatrader5.ui.trade.TradeFragment;
import net.syronix.metatrader5.ui.trade.TradeFragmentBinder;

import unnamed.AboutFragmentConsumer;
import unnamed.AbstractTradeFragmentInjector;
import unnamed.AccountParamsFragmentInjector;
import unnamed.AccountTypeFragmentInjector;
import unnamed.AccountsFragmentInjector;
import unnamed.ActivityHandler;
import unnamed.ActivityInjector;
import unnamed.AllocationResultFragmentInjector;
import unnamed.AvatarCache;
import unnamed.BackgroundExecutor;
import unnamed.BrokerInfoListener;
import unnamed.BrokerInfoLoader;
import unnamed.BrokerSearchComponent;
import unnamed.BundleCallback;
import unnamed.ChatRepository;
import unnamed.CommunityOpener;
import unnamed.DownloadPolicy;
import unnamed.EventPublisher;
import unnamed.FinanceDataComponent;
import unnamed.FragmentInjector;
import unnamed.FragmentListenerBinder;
import unnamed.InjectionTarget;
import unnamed.LocaleSource;
import unnamed.LoginComponent;
import unnamed.MainActivityInjector;
import unnamed.NavigationController;
import unnamed.NoOpCallback;
import unnamed.OrderDeleteHandler;
import unnamed.PermissionRequester;
import unnamed.PersonalDataComponent;
import unnamed.PopupController;
import unnamed.PopupHost;
import unnamed.PreferenceStore;
import unnamed.PreliminaryDataComponent;
import unnamed.PermissionHelper;
import unnamed.PushNotificationHelper;
import unnamed.PushNotificationRouter;
import unnamed.RealExperienceComponent;
import unnamed.RenderOptions;
import unnamed.RiskWarningNavigator;
import unnamed.SelectedFragment_GeneratedInjector;
import unnamed.SettingsFragmentComponent;
import unnamed.StartupTask;
import unnamed.StoragePath;
import unnamed.SymbolsComponent;
import unnamed.SymbolsFoldersFragmentInjector;
import unnamed.TerminalNotificationSettings;
import unnamed.TradaysLauncher;
import unnamed.TradeDetailsPopupInjector;
import unnamed.TradeFragmentInjector;
import unnamed.TradeController;
import unnamed.BooksFragmentGeneratedInjector;
import net.syronix.metatrader5.ui.books.BooksFragment;
import net.syronix.metatrader5.ui.books.BooksFragmentInjector;
import unnamed.UiRefresher;
import unnamed.UrlLauncher;
import unnamed.UrlSchemeHandler;
import net.syronix.metatrader5.ui.mail.MailFragment;
import net.syronix.metatrader5.ui.mail.MailFragmentInjector;
import unnamed.FileVerifier;
import unnamed.MailFragment_GeneratedInjector;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import net.syronix.channels.BaseChatFragment;
import net.syronix.channels.BaseMenuFragment;
import net.syronix.channels.BaseMenuFragmentInjector;
import net.syronix.channels.ChatCreateFragment;
import net.syronix.channels.ChatDialogsFragment;
import net.syronix.channels.ChatFragmentInjector;
import net.syronix.channels.ChatGroupConstructor;
import net.syronix.channels.ChatGroupConstructorInjector;
import net.syronix.channels.ChatMessagesFragment;
import net.syronix.channels.ChatMessagesFragmentInjector;
import net.syronix.channels.ChatMessagesViewModel;
import net.syronix.channels.ChatSearchFragment;
import net.syronix.channels.ChatSearchFragmentInjector;
import net.syronix.channels.MessageMenuViewModel;
import net.syronix.channels.PopularChannelsFragment;
import net.syronix.channels.PopularChannelsFragmentInjector;
import net.syronix.channels.SearchBaseFragment;
import unnamed.AttachmentLoader;
import unnamed.AttachmentPermissions;
import unnamed.AvatarLoader;
import unnamed.ChatCreateListener;
import unnamed.ChatDialogsProvider;
import unnamed.ChatFragmentComponent;
import unnamed.ChatListMapper;
import unnamed.ChatMessageInput;
import unnamed.ChatMessageInputInjector;
import unnamed.ChatScroller;
import unnamed.Clipboard;
import unnamed.ChatInfoSheet;
import unnamed.DraftStore;
import unnamed.ItemListener;
import unnamed.JournalLogger;
import unnamed.LongKeyMap;
import unnamed.MediaPlayerHelper;
import unnamed.MessageActions;
import unnamed.MessageLoader;
import unnamed.MessagePresenter;
import unnamed.NetworkState;
import unnamed.PopularChannelsListener;
import unnamed.PopupListener;
import unnamed.ReferenceLinker;
import unnamed.RenderStyle;
import unnamed.RenderTarget;
import unnamed.ResultCallback;
import unnamed.UserProvider;
import unnamed.VideoLoader;
import unnamed.ShareDialog;
import unnamed.ShareDialogInjector;
import net.syronix.channels.PushJobService;
import net.syronix.channels.PushJobServiceInjector;
import net.syronix.channels.PushMessageService;
import net.syronix.channels.PushMessageServiceInjector;
import net.syronix.channels.PushMessagesFragment;
import net.syronix.channels.PushMessagesFragmentInjector;
import unnamed.ElapsedRealtimeClock;
import unnamed.Formatter;
import unnamed.IntentServiceComponent;
import unnamed.JobHandler;
import unnamed.JobServiceComponent;
import unnamed.PushMessagesFragment_GeneratedInjector;
import unnamed.PushNotifier;
import net.syronix.metatrader5.ui.charts.ChartBaseFragment;
import net.syronix.metatrader5.ui.charts.ChartsFragment;
import net.syronix.metatrader5.ui.charts.ChartsFragmentAccessors;
import net.syronix.metatrader5.ui.indicators.IndicatorParamsFragment;
import net.syronix.metatrader5.ui.indicators.ParamsCallbackSetter;
import net.syronix.metatrader5.ui.objects.*;
import unnamed.ObjectInfoFragment_GeneratedInjector;
import unnamed.FragmentInjectorComponent;
import unnamed.ViewFactoryRegistry;
import net.syronix.metatrader5.ui.history.HistoryFragment;
import net.syronix.metatrader5.ui.history.HistoryFragmentInjector;
import unnamed.HistoryFragmentCallback;

/**
 * The one hand-written DI component, in place of what Hilt would generate: the application creates
 * it and returns it from generatedComponent(). It creates the shared objects once and hands them to
 * the activities and fragments through their injectors and field binders. Hilt's managers ask it
 * for the retained, activity and fragment components: it is each of them.
 */
public class AppComponent implements
        GeneratedComponent,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
        ActivityRetainedComponentBuilder, ActivityRetainedComponent,
        ActivityComponentManager.ActivityComponentBuilderEntryPoint, ActivityComponentBuilder, ActivityComponent,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint, FragmentComponentBuilder, FragmentComponent,
        DefaultViewModelFactories.ActivityEntryPoint, DefaultViewModelFactories.FragmentEntryPoint,
        ActivityInjector, MainActivityInjector, FragmentInjector, AccountsFragmentInjector, LoginComponent,
        BrokerSearchComponent, SelectedFragment_GeneratedInjector, AbstractTradeFragmentInjector,
        BrokerInfoListener,
        AccountTypeFragmentInjector,
        PersonalDataComponent,
        PreliminaryDataComponent,
        FinanceDataComponent,
        RealExperienceComponent,
        AllocationResultFragmentInjector,
        AccountParamsFragmentInjector,
        SymbolsComponent,
        SymbolsFoldersFragmentInjector,
        ViewModelComponentBuilder, ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint,
        SettingsFragmentComponent,
        AboutFragmentConsumer,
        MailFragment_GeneratedInjector,
        HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        unnamed.FragmentComponent,
        ChatFragmentComponent,
        PopularChannelsListener,
        ChatCreateListener,
        ResultCallback,
        ItemListener,
        ShareDialogInjector,
        ChatMessageInputInjector,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint, ServiceComponentBuilder, ServiceComponent,
        JobServiceComponent,
        IntentServiceComponent,
        PushMessagesFragment_GeneratedInjector,
        TradeFragmentInjector,
        FragmentInjectorComponent,
        ObjectInfoFragment_GeneratedInjector,
        HistoryFragmentCallback,
        BooksFragmentGeneratedInjector {

    /** The one router over the activity's navigation containers (its constructor is protected). */
    public final NavigationController navigation = new NavigationController() {};
    // One PopupHost fills several roles: every activity's popup controller, the accounts, record
    // and quote helpers, the history popup positioner, the chart popups and the chat menu handler.
    // injectBaseMenuFragment casts it to PopupListener, so PopupHost has to implement that or chat
    // screens fail with ClassCastException.
    public final PopupController popups = new PopupHost();
    /** The screens keep no state beyond what each saves itself. */
    public final BundleCallback stateHelper = outState -> {};
    // One UrlLauncher is shared by every screen that opens a link; the Tradays and community
    // launchers, the account forms, the search screens and the message screen all wrap or receive
    // this instance.
    public final UrlLauncher urls = new UrlLauncher();
    /** Asks for runtime permissions from the current activity (it follows the activity). */
    public final PermissionRequester permissions = new PermissionRequester();
    // Declared before chat because initializers run in order; moved below it, the repository would
    // get null. The same dispatcher also reaches the video loader, the message screen and the push
    // messages screen.
    private final DownloadDispatcher downloads = new DownloadDispatcher();
    // The most widely shared object, built with the socket engine plus its own publisher, avatar
    // cache and executor. Activities, chat lists, loaders, view models, the push notifier and the
    // job handler all use this one repository.
    public final ChatRepository chat = new ChatRepository(MetaTrader5.getAppContext(), new SocketChatEngine(),
            new EventPublisher(), downloads, new AvatarCache(), new BackgroundExecutor());
    // Built from its own PreferenceStore and StoragePath; the push notifier below makes a separate
    // PreferenceStore rather than sharing this one.
    public final NotificationsBase notifications = new NotificationsBase(new PreferenceStore(), new StoragePath());
    // Terminal::peekInstance is passed as a reference, so the terminal is looked up each time the
    // use case asks, not once here. The URL scheme handler and the selected, trade and chart
    // screens share this instance.
    public final NewOrderUseCase newOrder = new NewOrderUseCase(navigation, Terminal::peekInstance);
    /** The trade disclaimers and the one-click gate (settings, depth of market). */
    private final TradeController tradeDialogs = new TradeController(navigation);
    // One bus links the main activity's search handler with the symbols and folders screens, the
    // chat list, the chat search and the push messages screen, where it is set as the push sender.
    private final ChannelsEventBus searchBus = new ChannelsEventBus();
    // The chat screens' shared objects.
    private final RenderOptions chatLayout = new RenderOptions();
    // Every ChatMessagesViewModel the map makes gets this same store, so whatever it holds
    // outlives any one view model. chatLayout above is likewise one instance for the chat screens,
    // while the main activity's push router gets its own RenderOptions.
    private final DraftStore drafts = new LongKeyMap();
    // Needs chat and notifications, so it has to stay below them; its mapper and executor are its
    // own.
    private final ChatDialogsProvider chatDialogs = new ChatDialogsProvider(chat, notifications, new ChatListMapper(chat),
            new BackgroundExecutor());
    // Shared by the chat fragments, the chat search, the message screen and the push messages
    // screen; the settings screen gets a separate PermissionHelper.
    private final PermissionHelper chatPermissions = new PermissionHelper(MetaTrader5.getAppContext());
    // These four helpers are made once from downloads, chat and the app context, and the search
    // screens and the message screen all receive the same instances.
    private final VideoLoader mediaSetting = new VideoLoader(downloads);
    private final UserProvider attachmentImages = new UserProvider(chat);
    private final AvatarLoader attachmentPictures = new AvatarLoader(chat);
    private final ChatScroller pictureSaver = new ChatScroller(MetaTrader5.getAppContext());
    /** The editors of the chart objects' properties, one factory per kind of object. */
    private final ViewFactoryRegistry objectEditors = new ViewFactoryRegistry(java.util.Arrays.asList(
            new XRayEditorProvider(navigation), new YPropertyEditorProvider(),
            RayPointEditorProviderFactory.create(navigation), new MultiObjectEditorProvider(navigation),
            PointPairEditorProviderFactory.create(navigation), new PointPairEditorProvider(navigation),
            new ChannelEditorFactory(navigation), new PointsRayDeviationPropertyFactory(navigation),
            new XPointEditorFactory(navigation), new PointRayEditorProvider(navigation),
            new PointsRaysPipsAnglePropertyFactory(navigation), new PointXPipsDirectionPropertyFactory(navigation),
            new PointXPipsDirectionAltPropertyFactory(navigation), new PointsAndRaysPropertyFactory(navigation),
            new TwoPointsCopyPropertyFactory(navigation), new TwoPointsPropertyFactory(navigation),
            new PointsEllipseScalePropertyFactory(navigation), new PointsRaysPropertyFactory(navigation),
            new ThreePointsRaysPropertyFactory(navigation), new PointsDegreeLinesPropertyFactory(navigation),
            new LinesEditorFactory(navigation), new FillEditorFactory(navigation),
            new ThreePointsFillingPropertyFactory(navigation), new ThreePointsFillPropertyFactory(navigation)));
    // Returned for every retained-scope request, so all activities share one retained lifecycle.
    private final RetainedLifecycleImpl retainedLifecycle = new RetainedLifecycleImpl();
    // The push side: a tapped notification opens the main activity.
    private final PushNotifier pushNotifier = new PushNotifier(chat, new PreferenceStore(), () -> MainActivity.class,
            new TerminalNotificationSettings(chat));
    // Both push services get this one handler, which needs notifications and pushNotifier declared
    // above. The notifier gets MainActivity through a supplier and is also given to the push
    // messages screen as its logger.
    private final JobHandler pushHandler = new JobHandler(notifications, pushNotifier, chat);

    /** No module disables Hilt's fragment getContext() fix. */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.emptySet();
    }

    // The builder methods from here to build() all return this and keep nothing they are given.
    // Asking for a component for any activity, fragment or service therefore yields the same
    // object.
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return this;
    }

    @Override
    public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        return this;
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
        return retainedLifecycle;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
        return this;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
        // The activity is dropped, so nothing in these components is per activity; objects needed
        // per screen are created inside the inject methods instead.
        return this;
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        return this;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
        return this;
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
        return this;
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
        return this;
    }

    @Override
    public AppComponent build() {
        // The same component comes back every time, so no built component can be released on its
        // own.
        return this;
    }

    /** The view models Hilt makes for the screens whose bases ask it (the others' factories make theirs). */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Hilt gets the view model keys, and this component as the builder for view model
        // components.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), this);
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
        // Keys are taken from the provider map so the two cannot drift apart: adding an entry
        // there registers it here. The current map yields three TRUE entries, and building it
        // creates only lambdas, no view models.
        final Map<Class<?>, Boolean> keys = new java.util.HashMap<>();
        for (Class<?> model : getHiltViewModelMap().keySet())
            keys.put(model, Boolean.TRUE);
        return keys;
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        return this;
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        // The handle and lifecycle are ignored, so no view model made from this map receives them
        // through here.
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        return this;
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        // Map.of builds a new map on every call and would throw IllegalArgumentException on a
        // duplicate key. Each provider makes a new view model when called, drawing on the shared
        // chat, notifications and drafts. The app context used for getString is read only when the
        // language model is made.
        return Map.of(LanguageListViewModel.class,
                () -> new LanguageListViewModel(MetaTrader5.getAppContext()::getString, new LocaleSource()),
                ChatMessagesViewModel.class,
                () -> new ChatMessagesViewModel(chat, notifications, new MessageLoader(chat), drafts, null),
                MessageMenuViewModel.class,
                () -> new MessageMenuViewModel(new AttachmentPermissions(), new Clipboard(MetaTrader5.getAppContext()),
                        new MessageActions(), chat));
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.emptyMap();
    }

    @Override
    public void inject(BaseActivity activity) {
        // Every activity gets the one repository and popup controller. MetaTrader activities also
        // get navigation, a new set holding navigation and permissions as their activity handlers,
        // and a fresh StartupTask and RiskWarningNavigator on each injection; the HashSet keeps no
        // order between the two handlers.
        BaseActivityBinder.setPrimary(activity, chat);
        BaseActivityBinder.setSecondary(activity, popups);
        if (activity instanceof MetaTraderBaseActivity)
            MetaTraderBaseActivityBinder.inject((MetaTraderBaseActivity) activity, navigation, new java.util.HashSet<ActivityHandler>(java.util.Arrays.asList(navigation, permissions)),
                    new StartupTask(), chat, urls, new RiskWarningNavigator(navigation));
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
        // Runs the base injection first, so the main activity's shared base fields are set before
        // its own.
        inject(activity);
        MainActivityFields.setAppStarter(activity, new NoOpCallback());
        MainActivityFields.setAccountsDataSource(activity, chat);
        MainActivityFields.setNotifications(activity, notifications);
        MainActivityFields.setAppRouter(activity, new UrlSchemeHandler(navigation, newOrder));
        MainActivityFields.setNavHostHelper(activity, new FragmentListenerBinder(popups));
        MainActivityFields.setStateSaver(activity, stateHelper);
        MainActivityFields.setSearchHandler(activity, searchBus);
        // The push router gets its own new RenderOptions and TerminalNotificationSettings, not the
        // chat screens' chatLayout.
        MainActivityFields.setIntentRouter(activity, new PushNotificationRouter(chat, navigation, new RenderOptions(),
                new TerminalNotificationSettings(chat)));
        // Both launchers wrap the same UrlLauncher.
        MainActivityFields.setTradaysLauncher(activity, new TradaysLauncher(urls));
        MainActivityFields.setCommunityLauncher(activity, new CommunityOpener(urls));
    }

    /** The first-run offer has nothing to inject. */
    @Override
    public void injectFragment(InjectionTarget fragment) {
    }

    @Override
    public void injectAccountsFragment(AccountsFragment fragment) {
        AccountsFieldInjector.injectAccountsHelper(fragment, popups);
    }

    @Override
    public void inject(LoginFragment fragment) {
        // requireContext throws IllegalStateException unless the fragment is attached, so this
        // must run once the fragment has a context. Each injection builds a new loader, and the
        // broker search and broker info screens do the same.
        LoginFragmentInjector.setLoginField(fragment, new BrokerInfoLoader(fragment.requireContext(), urls));
    }

    @Override
    public void inject(BrokerSearchFragment fragment) {
        BrokerSearchFieldInjector.injectBrokerHelper(fragment, new BrokerInfoLoader(fragment.requireContext(), urls));
    }

    @Override
    public void injectSelectedFragment(SelectedFragment fragment) {
        SelectedFragmentInjector.injectNewOrderUseCase(fragment, newOrder);
    }

    @Override
    public void inject(SymbolsFragment fragment) {
        SymbolsFragmentBinder.setEventBus(fragment, searchBus);
    }

    @Override
    public void injectSymbolsFoldersFragment(SymbolsFoldersFragment fragment) {
        SymbolsFoldersFragmentBinder.setEventBus(fragment, searchBus);
    }

    @Override
    public void injectAbstractTradeFragment(AbstractTradeFragment fragment) {
        BaseTradeBinder.setNavigator(fragment, navigation);
    }

    @Override
    public void injectBooksFragment(BooksFragment fragment) {
        BooksFragmentInjector.setFragmentDependency(fragment, tradeDialogs);
    }

    @Override
    public void injectTradeFragment(TradeFragment fragment) {
        // The handlers are new on each injection, but all of them route through the one
        // navigation; popups also serves as the quote source.
        TradeFragmentBinder.setNewOrderUseCase(fragment, newOrder);
        TradeFragmentBinder.setPositionOrderHandler(fragment, new PositionOrderHandler(navigation));
        TradeFragmentBinder.setPositionCopyHandler(fragment, new PositionCopyHandler(navigation));
        TradeFragmentBinder.setTradeHelper(fragment, new OrderDeleteHandler(navigation));
        TradeFragmentBinder.setPositionEditHandler(fragment, new PositionEditHandler(navigation));
        TradeFragmentBinder.setPendingOrderHandler(fragment, new PendingOrderHandler(navigation));
        TradeFragmentBinder.setCloseByHandler(fragment, new CloseByHandler(navigation));
        TradeFragmentBinder.setQuoteSource(fragment, popups);
        // A supplier, so the popup is made from requireActivity only when asked for; if asked
        // while the fragment is detached, requireActivity throws IllegalStateException. The
        // history screen uses the same pattern.
        TradeFragmentBinder.setResultObserver(fragment, () -> TradeDetailsPopupInjector.create(fragment.requireActivity(), navigation));
    }

    @Override
    public void onHistoryFragmentReady(HistoryFragment fragment) {
        HistoryFragmentInjector.injectPopupPositioner(fragment, popups);
        HistoryFragmentInjector.injectPopupProvider(fragment, () -> TradeDetailsPopupInjector.create(fragment.requireActivity(), navigation));
        HistoryFragmentInjector.injectDialogHost(fragment, navigation);
    }

    @Override
    public void applyBrokerInfo(BrokerInfoFragment fragment) {
        BrokerInfoFieldInjector.injectBrokerHelper(fragment, new BrokerInfoLoader(fragment.requireContext(), urls));
    }

    /** The account type screen has nothing to inject. */
    @Override
    public void injectAccountTypeFragment(AccountTypeFragment fragment) {
    }

    @Override
    public void inject(PersonalDataFragment fragment) {
        // The account-opening forms mostly receive the shared urls; preliminary data and account
        // params also take popups, and account params takes permissions.
        PersonalDataFragmentInjector.setDataSource(fragment, urls);
    }

    @Override
    public void inject(PreliminaryDataFragment fragment) {
        PreliminaryDataFragmentInjector.setPrimarySource(fragment, popups);
        PreliminaryDataFragmentInjector.setSecondarySource(fragment, urls);
    }

    /** The finances screen has nothing to inject. */
    @Override
    public void inject(FinanceDataFragment fragment) {
    }

    @Override
    public void inject(RealExperienceFragment fragment) {
        RealExperienceFragmentInjector.setSource(fragment, urls);
    }

    @Override
    public void injectAllocationResultFragment(AllocationResultFragment fragment) {
        AllocationResultFieldInjector.injectDocumentViewer(fragment, urls);
    }

    @Override
    public void injectAccountParamsFragment(AccountParamsFragment fragment) {
        AccountParamsFieldInjector.injectAccountHelper(fragment, permissions);
        AccountParamsFieldInjector.injectRecordHelper(fragment, popups);
        AccountParamsFieldInjector.injectServerHelper(fragment, urls);
    }

    @Override
    public void injectSettingsFragment(SettingsFragment fragment) {
        // UiRefresher is built from requireActivity, so the fragment must be attached. The
        // disclaimer dialogs are the books screen's instance, while the permission helper here is
        // a fresh one, not chatPermissions.
        SettingsFragmentInjector.injectSettingsRefresher(fragment, new UiRefresher(fragment.requireActivity()));
        SettingsFragmentInjector.injectDownloadPolicy(fragment, new DownloadPolicy());
        SettingsFragmentInjector.injectDisclaimerDialogs(fragment, tradeDialogs);
        SettingsFragmentInjector.injectPermissionChecker(fragment, new PermissionHelper(MetaTrader5.getAppContext()));
        SettingsFragmentInjector.injectRingtoneHelper(fragment, new PushNotificationHelper());
    }

    @Override
    public void accept(AboutFragment fragment) {
        AboutFragmentBinder.setBrowser(fragment, urls);
    }

    // region Chat screens

    @Override
    public void injectBaseMenuFragment(BaseMenuFragment fragment) {
        // The cast throws ClassCastException if PopupHost is not a PopupListener. A
        // ChatDialogsFragment gets its list fields in this same step, also when it comes in
        // through the chat-fragment path that starts here.
        BaseMenuFragmentInjector.injectMenuHandler(fragment, (PopupListener) popups);
        BaseMenuFragmentInjector.injectOrientationController(fragment, chatLayout);
        if (fragment instanceof ChatDialogsFragment)
            ChatDialogsFragment.inject((ChatDialogsFragment) fragment, chat, notifications, chatDialogs, navigation,
                    chatLayout, searchBus);
    }

    @Override
    public void injectBaseChatFragment(BaseChatFragment fragment) {
        // Runs the menu injection first, so every chat fragment also has the menu handler and
        // orientation controller. A new NetworkState is made per fragment, while the permission
        // helper is shared.
        injectBaseMenuFragment(fragment);
        ChatFragmentInjector.injectSessionManager(fragment, chat);
        ChatFragmentInjector.injectNetworkState(fragment, new NetworkState());
        ChatFragmentInjector.injectPermissionChecker(fragment, chatPermissions);
        if (fragment instanceof ChatGroupConstructor)
            ChatGroupConstructorInjector.inject((ChatGroupConstructor) fragment, navigation,
                    new TerminalNotificationSettings(chat), chat, chatLayout);
    }

    @Override
    public void injectChatFragment(net.syronix.channels.BaseFragment fragment) {
        // The three checks are separate ifs, so a screen matching more than one gets each set in
        // turn, search base first. A BaseFragment that matches none is left untouched.
        if (fragment instanceof SearchBaseFragment)
            ChatSearchFragmentInjector.injectSearchBase((SearchBaseFragment) fragment, mediaSetting, attachmentImages,
                    attachmentPictures, pictureSaver, urls, new MediaPlayerHelper());
        if (fragment instanceof ChatSearchFragment)
            ChatSearchFragmentInjector.inject((ChatSearchFragment) fragment, chatPermissions, notifications, chat,
                    navigation, chatLayout, searchBus);
        if (fragment instanceof ChatMessagesFragment) {
            final ChatMessagesFragment screen = (ChatMessagesFragment) fragment;
            // Besides the shared objects, this screen gets its own presenter, attachment loader,
            // notification settings, render style, journal logger and media player, all new on
            // each injection.
            ChatMessagesFragmentInjector.injectMessagePresenter(screen, new MessagePresenter());
            ChatMessagesFragmentInjector.injectAttachmentLoader(screen, new AttachmentLoader(chat));
            ChatMessagesFragmentInjector.injectTextFormatter(screen, new TerminalNotificationSettings(chat));
            ChatMessagesFragmentInjector.injectSelectionTracker(screen, new RenderStyle());
            ChatMessagesFragmentInjector.injectDownloadDispatcher(screen, downloads);
            ChatMessagesFragmentInjector.injectAvatarLoader(screen, attachmentPictures);
            ChatMessagesFragmentInjector.injectVideoLoader(screen, mediaSetting);
            ChatMessagesFragmentInjector.injectClipboard(screen, new JournalLogger());
            ChatMessagesFragmentInjector.injectRepository(screen, chat);
            ChatMessagesFragmentInjector.injectRouter(screen, navigation);
            ChatMessagesFragmentInjector.injectNotifications(screen, notifications);
            ChatMessagesFragmentInjector.injectScroller(screen, pictureSaver);
            ChatMessagesFragmentInjector.injectSettings(screen, chatPermissions);
            ChatMessagesFragmentInjector.injectFormatter(screen, chatLayout);
            ChatMessagesFragmentInjector.injectMediaPlayer(screen, new MediaPlayerHelper());
            ChatMessagesFragmentInjector.injectUserProvider(screen, attachmentImages);
            ChatMessagesFragmentInjector.injectChatProvider(screen, urls);
        }
    }

    @Override
    public void bindFragment(PopularChannelsFragment fragment) {
        PopularChannelsFragmentInjector.inject(fragment, navigation, chat, notifications, chatLayout);
    }

    @Override
    public void onChatCreated(ChatCreateFragment fragment) {
        ChatCreateFragment.injectNavigator(fragment, navigation);
    }

    @Override
    public void onResult(ChatInfoSheet sheet) {
        ChatInfoSheet.injectRepository(sheet, chat);
    }

    @Override
    public void onEventReceived(RenderTarget target) {
        // Each target gets a new RenderStyle but the shared chatLayout.
        ReferenceLinker.setRenderStyle(target, new RenderStyle());
        ReferenceLinker.setRenderOptions(target, chatLayout);
    }

    @Override
    public void injectShareDialog(ShareDialog dialog) {
        // The share dialog gets a new JournalLogger; its other objects are the shared chat ones.
        ShareDialog.inject(dialog, chat, notifications, new JournalLogger(), navigation, chatLayout);
    }

    /** The message input keeps its text itself. */
    @Override
    public void inject(ChatMessageInput input) {
    }

    // endregion

    // region Push

    @Override
    public void inject(PushJobService service) {
        // Both push services share pushHandler, so a push arriving either way is handled by one
        // object.
        PushJobServiceInjector.setJobHandler(service, pushHandler);
    }

    @Override
    public void inject(PushMessageService service) {
        PushMessageServiceInjector.setServiceDependency(service, pushHandler);
    }

    @Override
    public void injectPushMessagesFragment(PushMessagesFragment fragment) {
        // Runs the whole chat-fragment injection first (which itself runs the menu injection),
        // then sets the push screen's own fields.
        injectBaseChatFragment(fragment);
        PushMessagesFragmentInjector.setDownloadDispatcher(fragment, downloads);
        PushMessagesFragmentInjector.setPushSender(fragment, searchBus);
        PushMessagesFragmentInjector.setRepository(fragment, chat);
        PushMessagesFragmentInjector.setSettings(fragment, navigation);
        PushMessagesFragmentInjector.setNotifications(fragment, notifications);
        PushMessagesFragmentInjector.setImageLoader(fragment, chatPermissions);
        PushMessagesFragmentInjector.setLogger(fragment, pushNotifier);
        PushMessagesFragmentInjector.setFormatter(fragment, new Formatter());
        PushMessagesFragmentInjector.setClock(fragment, new ElapsedRealtimeClock());
        PushMessagesFragmentInjector.setPreferences(fragment, urls);
    }

    // endregion


    @Override
    public void injectMailFragment(MailFragment fragment) {
        MailFragmentInjector.injectFileVerifier(fragment, new FileVerifier());
    }

    /** The chart screens have no Hilt base: the chart screen gets its order use case and popups. */
    public void injectChartScreen(ChartBaseFragment screen) {
        // Only a ChartsFragment gets fields here, and any other ChartBaseFragment is left as it
        // is; the order use case and popups are the shared instances.
        if (screen instanceof ChartsFragment) {
            ChartsFragmentAccessors.setNewOrderUseCase((ChartsFragment) screen, newOrder);
            ChartsFragmentAccessors.setPopupController((ChartsFragment) screen, popups);
        }
    }

    @Override
    public void inject(IndicatorParamsFragment fragment) {
        // navigation serves as this screen's parameters callback.
        ParamsCallbackSetter.setParamsCallback(fragment, navigation);
    }

    @Override
    public void inject(ObjectInfoFragment fragment) {
        // All object info screens share the one registry built above, with its 24 providers, all
        // but YPropertyEditorProvider built with navigation.
        FragmentProviderBinder.bindProvider(fragment, objectEditors);
    }
}
