package net.syronix.metatrader5;

import android.app.Activity;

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
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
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
import unnamed.TradeController;
import unnamed.UiRefresher;
import unnamed.UrlLauncher;
import unnamed.UrlSchemeHandler;
import net.syronix.metatrader5.ui.mail.MailFragment;
import net.syronix.metatrader5.ui.mail.MailFragmentInjector;
import unnamed.FileVerifier;
import unnamed.FragmentInjectorComponent2;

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
        FragmentInjectorComponent2 {

    /** The one router over the activity's navigation containers (its constructor is protected). */
    public final NavigationController navigation = new NavigationController() {};
    public final PopupController popups = new PopupHost();
    /** The screens keep no state beyond what each saves itself. */
    public final BundleCallback stateHelper = outState -> {};
    public final UrlLauncher urls = new UrlLauncher();
    /** Asks for runtime permissions from the current activity (it follows the activity). */
    public final PermissionRequester permissions = new PermissionRequester();
    public final ChatRepository chat = new ChatRepository(MetaTrader5.getAppContext(), new SocketChatEngine(),
            new EventPublisher(), new DownloadDispatcher(), new AvatarCache(), new BackgroundExecutor());
    public final NotificationsBase notifications = new NotificationsBase(new PreferenceStore(), new StoragePath());
    public final NewOrderUseCase newOrder = new NewOrderUseCase(navigation, Terminal::peekInstance);
    private final ChannelsEventBus searchBus = new ChannelsEventBus();
    private final RetainedLifecycleImpl retainedLifecycle = new RetainedLifecycleImpl();

    /** No module disables Hilt's fragment getContext() fix. */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.emptySet();
    }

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
    public AppComponent build() {
        return this;
    }

    /** The view models Hilt makes for the screens whose bases ask it (the others' factories make theirs). */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                Map.of(LanguageListViewModel.class, true), this);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        return this;
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        return Map.of(LanguageListViewModel.class,
                () -> new LanguageListViewModel(MetaTrader5.getAppContext()::getString, new LocaleSource()));
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.emptyMap();
    }

    @Override
    public void inject(BaseActivity activity) {
        BaseActivityBinder.setPrimary(activity, chat);
        BaseActivityBinder.setSecondary(activity, popups);
        if (activity instanceof MetaTraderBaseActivity)
            MetaTraderBaseActivityBinder.inject((MetaTraderBaseActivity) activity, navigation, new java.util.HashSet<ActivityHandler>(java.util.Arrays.asList(navigation, permissions)),
                    new StartupTask(), chat, urls, new RiskWarningNavigator(navigation));
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
        inject(activity);
        MainActivityFields.setAppStarter(activity, new NoOpCallback());
        MainActivityFields.setAccountsDataSource(activity, chat);
        MainActivityFields.setNotifications(activity, notifications);
        MainActivityFields.setAppRouter(activity, new UrlSchemeHandler(navigation, newOrder));
        MainActivityFields.setNavHostHelper(activity, new FragmentListenerBinder(popups));
        MainActivityFields.setStateSaver(activity, stateHelper);
        MainActivityFields.setSearchHandler(activity, searchBus);
        MainActivityFields.setIntentRouter(activity, new PushNotificationRouter(chat, navigation, new RenderOptions(),
                new TerminalNotificationSettings(chat)));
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
    public void applyBrokerInfo(BrokerInfoFragment fragment) {
        BrokerInfoFieldInjector.injectBrokerHelper(fragment, new BrokerInfoLoader(fragment.requireContext(), urls));
    }

    /** The account type screen has nothing to inject. */
    @Override
    public void injectAccountTypeFragment(AccountTypeFragment fragment) {
    }

    @Override
    public void inject(PersonalDataFragment fragment) {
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
        SettingsFragmentInjector.injectSettingsRefresher(fragment, new UiRefresher(fragment.requireActivity()));
        SettingsFragmentInjector.injectDownloadPolicy(fragment, new DownloadPolicy());
        SettingsFragmentInjector.injectDisclaimerDialogs(fragment, new TradeController());
        SettingsFragmentInjector.injectPermissionChecker(fragment, new PermissionHelper(MetaTrader5.getAppContext()));
        SettingsFragmentInjector.injectRingtoneHelper(fragment, new PushNotificationHelper());
    }

    @Override
    public void accept(AboutFragment fragment) {
        AboutFragmentBinder.setBrowser(fragment, urls);
    }

    @Override
    public void injectMailFragment(MailFragment fragment) {
        MailFragmentInjector.injectFileVerifier(fragment, new FileVerifier());
    }
}
