/*
 * Lets the user search brokers by name and pick one. Typing on the SearchView is debounced by
 * reposting searchRunnable 500 ms after each change, while submitting runs the search at once.
 * Both paths send the query to brokerManager.requestBrokerInfo with brokerAdapter as the target.
 * Publisher event 44 refreshes the adapter between onAttach and onDetach. A list row click uses
 * info the adapter has already loaded to merge servers into ServersBase and go to account type
 * selection, while the adapter's own selection listener opens the broker info screen.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.AccountRegistration;
import unnamed.AccountTypeArgs;
import unnamed.BrokerArgs;
import unnamed.BrokerInfoLoader;
import unnamed.BrokerListAdapter;
import unnamed.BrokerSearchArgs;
import unnamed.BundleArgs;
import unnamed.CantFindBrokerDialog;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.ItemClickListener;
import unnamed.NavigationController2;
import unnamed.ServerEntry;

public class BrokerSearchFragment extends BrokerSearchFragmentBase
{
	private SearchView searchView;
	private BrokerListAdapter brokerAdapter;
	/**
	 * Dereferenced in runSearch without a null check, so it must be set before any search runs.
	 */
	BrokerInfoLoader brokerManager;

	/**
	 * A single Runnable instance is kept so that removeCallbacks can cancel the exact instance
	 * posted earlier; a new lambda each time would never match.
	 */
	private Runnable searchRunnable = this::searchCurrentQuery;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A Handler built with no arguments binds to the current thread's Looper, here the main
		// thread that runs onViewCreated.
		Handler handler = new Handler();
		searchView = view.findViewById(R.id.filter);
		ListView brokerList = view.findViewById(R.id.brokers);
		View askButton = view.findViewById(R.id.ask_brocker_button);

		brokerAdapter = new BrokerListAdapter(getActivity(), handler);
		// Selecting an item opens the info screen by company name; this is separate from the row
		// click, which picks the broker.
		brokerAdapter.setSelectionListener(new ItemClickListener<BrokerRecord>()
		{

			/** {@inheritDoc} */
			@Override
			public void onItemSelected(BrokerRecord item)
			{
				openBrokerInfo(item.getCompany());
			}
		});
		if (brokerList != null)
			brokerList.setAdapter(brokerAdapter);

		if (brokerList != null)
			brokerList.setOnItemClickListener(this::onBrokerClick);

		if (searchView != null)
		{
			searchView.setOnQueryTextListener(queryListener);
			// A query already present when the view is created is searched through a post, so it
			// runs after the current main-thread work.
			if (!TextUtils.isEmpty(searchView.getQuery()))
			{
				searchView.post(searchRunnable);
			}
		}

		if (askButton != null)
			askButton.setOnClickListener(this::onAskBrokerClick);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Pairs with the unsubscribe in onDetach, so adapter refreshes happen only while the
		// fragment is attached.
		Publisher.subscribe(44, publisherListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_broker_search, container, false);
	}

	@Override
	public void onDestroy()
	{
		// A pending search is cancelled before super.onDestroy(), so searchCurrentQuery never reads a
		// searchView that has gone.
		if (searchView != null)
			searchView.removeCallbacks(searchRunnable);

		super.onDestroy();
	}

	private final EventListener publisherListener = new EventListener()
	{
		/** {@inheritDoc} */
		@Override
		public void onEvent(int eventId, int value, Object data)
		{
			if (brokerAdapter != null)
				brokerAdapter.notifyDataSetChanged();
		}
	};


	private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener()
	{
		/** {@inheritDoc} */
		@Override
		public boolean onQueryTextChange(String newText)
		{
			// Debounce: typing "a", "al", "alp" less than 500 ms apart cancels the first two
			// posts, and one search for "alp" runs 500 ms after the last key.
			searchView.removeCallbacks(searchRunnable);
			searchView.postDelayed(searchRunnable, 500);
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public boolean onQueryTextSubmit(String query)
		{
			// A pending delayed search is dropped so the submitted query is not requested a second
			// time.
			searchView.removeCallbacks(searchRunnable);
			runSearch(query);
			return true;
		}
	};

	private void runSearch(String query)
	{
		brokerManager.requestBrokerInfo(query, brokerAdapter);
	}

	/**
	 * Only ever posted through searchView, so searchView is non-null when this runs.
	 */
	private void searchCurrentQuery()
	{
		CharSequence query = searchView.getQuery();
		runSearch(query.toString());
	}

	/**
	 * Nothing happens unless the adapter already holds BrokerInfo for the clicked company.
	 */
	private void onBrokerClick(AdapterView<?> adapterView, View view, int index, long id)
	{
		BrokerRecord broker = (BrokerRecord) brokerAdapter.getItem(index);

		BrokerInfo results = brokerAdapter.findBrokerInfo(broker.getCompany());
		if (results != null)
			selectBroker(results);

	}
	private void onAskBrokerClick(View view)
	{
		showBrokerDialog();
	}

	private void showBrokerDialog()
	{
		CantFindBrokerDialog cantFindBroker = new CantFindBrokerDialog();
		FragmentManager manager = getParentFragmentManager();

		cantFindBroker.show(manager, "broker_dialog");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Publisher.unsubscribe(44, publisherListener);
	}

	/**
	 * With no stored servers for the company, all servers from the info are added at once.
	 * Otherwise stored servers are indexed by name, matching entries are updated and new ones
	 * added. Stored {A,B} with info {B,C} updates B, adds C and keeps A.
	 */
	private void selectBroker(BrokerInfo info)
	{
		ServersBase servers = ServersBase.getInstance();
		List<ServerRecord> servs = servers.getServers2(info.getCompany());
		if (servs.isEmpty())
			servers.addServers(info.getCompany(), info.website, info.logoHash, info.getServers());
		else
		{
			Map<String, ServerRecord> serverMap = new HashMap<>();
			for (ServerRecord server : servs)
				serverMap.put(server.name, server);

			// Server names are matched exactly as HashMap keys; a duplicate stored name keeps only
			// the last record in the map.
			for (ServerEntry entry : info.getServers())
				if (serverMap.containsKey(entry.getName()))
					servers.updateServerFromInfo(info.getCompany(), info.website, info.logoHash, entry);
				else
					servers.addServerFromInfo(info.getCompany(), info.website, info.logoHash, entry);

		}

		AccountTypeArgs args = new AccountTypeArgs(info.getCompany());

		NavController navController = NavHostFragment.findNavController(this);

		navController.navigate(R.id.nav_account_type, args.toBundle());
	}

	public void openBrokerInfo(String company)
	{
		BundleArgs args = new BrokerArgs(company);
		NavController navController = NavHostFragment.findNavController(this);

		navController.navigate(R.id.nav_broker_info, args.toBundle());
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// The shared registration state is reset on every resume, including on return from later
		// steps.
		AccountRegistration.getInstance().reset();
		setTitleRes(R.string.choose_broker);
	}

	/**
	 * Does nothing when controller is null.
	 */
	public static void openBrokerSearch(NavigationController2 controller)
	{
		if (controller == null)
			return;

		BrokerSearchArgs args = new BrokerSearchArgs();
		// Tablets open the search in the dialog container and other devices in the main content
		// container.
		controller.navigate(
				DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content,
				R.id.nav_broker_search,
				args.toBundle());
	}
}
