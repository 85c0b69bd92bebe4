/*
 * Shows one broker's details as a table of title and value rows, with a report button.
 * onViewCreated shows the progress bar and then takes one of three paths: missing arguments or an
 * empty company name end in showError, a BrokerInfo carried in the arguments is shown at once, and
 * otherwise brokerManager loads it by company name and infoCallback passes the outcome on.
 * showInfo feeds rows to an InfoTableBuilder and passes this fragment as its InfoTableListener,
 * whose addLine and addTitle inflate the rows into infoContainer. The report button is wired only
 * once info is shown.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5np.R;

import unnamed.BrokerArgs;
import unnamed.BrokerInfoLoader;
import unnamed.InfoTableBuilder;
import unnamed.LoadCallback;

public class BrokerInfoFragment  extends BrokerInfoFragmentBase implements InfoTableBuilder.InfoTableListener
{

	private ProgressBar progressBar;
	private ViewGroup infoContainer;
	private Button reportButton;
	/**
	 * Used both to load by company name and to open the report. It is dereferenced without a null
	 * check, so it has to be set before either of those runs.
	 */
	BrokerInfoLoader brokerManager;

	@Override
	public void onStart()
	{
		super.onStart();
		// Title is set after super.onStart() returns, so this value replaces any title the base class
		// sets there.
		setTitleRes(R.string.broker_info);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		progressBar = view.findViewById(R.id.progress);
		infoContainer = view.findViewById(R.id.info);
		reportButton = view.findViewById(R.id.broker_report_button);

		// Every exit below hides the bar again through showError or showInfo, or leaves that to
		// infoCallback.
		showProgress();

		Bundle args = getArguments();

		if(args == null)
		{
			showError();
			return;
		}

		// A complete BrokerInfo in the arguments takes priority and skips loading.
		BrokerArgs brokerArgs = new BrokerArgs(args);
		BrokerInfo brokerInfo = brokerArgs.getBrokerInfo();
		if(brokerInfo != null)
		{
			showInfo(brokerInfo);
			return;
		}

		String company = brokerArgs.getCompany();
		if(TextUtils.isEmpty(company))
		{
			showError();
			return;
		}
		// The outcome comes back through infoCallback, which routes a result to showInfo and an
		// error to showError.
		brokerManager.loadBroker(company, infoCallback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_broker_info, container, false);
	}

	/**
	 * Only the phone, the two email rows and the website row get link colouring and auto-linking;
	 * every other id is left as plain text.
	 */
	private void applyLinkStyle(int id, TextView view)
	{
		switch (id)
		{
			case R.id.broker_info_phone:
			case R.id.broker_info_generic_email:
			case R.id.broker_info_abuse_email:
			case R.id.broker_info_website:
			{
				// The link mask has to be set before the value text is assigned, because the mask
				// only applies to text set after it. That is why addLine calls this before
				// setText.
				view.setLinkTextColor(getResources().getColor(R.color.text_link));
				view.setAutoLinkMask(Linkify.WEB_URLS |
						Linkify.EMAIL_ADDRESSES |
						Linkify.PHONE_NUMBERS |
						Linkify.MAP_ADDRESSES);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Returns without adding anything when container, inflater, title or value is null. An empty
	 * but non-null value still adds a row with the value view hidden, so value "" gives a row that
	 * shows only the title.
	 */
	@Override
	public void addLine(ViewGroup container, LayoutInflater inflater, String title, CharSequence value,
	                       int id)
	{
		if (container == null
				|| inflater == null
				|| title == null
				|| value == null)
			return;

		View row = inflater.inflate(R.layout.record_broker_info_line, container, false);
		// The row id is the same id that applyLinkStyle switches on.
		row.setId(id);

		TextView textView = row.findViewById(R.id.title);
		if (textView != null)
			textView.setText(title);

		textView = row.findViewById(R.id.value);
		applyLinkStyle(id, row.findViewById(R.id.value));
		if (textView != null)
		{
			if (TextUtils.isEmpty(value))
				textView.setVisibility(View.GONE);
			else
			{
				textView.setVisibility(View.VISIBLE);
				// The plain String form is tried first. If that throws one of the caught
				// exceptions, the original CharSequence is set instead.
				try
				{
					textView.setText(value.toString());
				}
				catch (NullPointerException | StringIndexOutOfBoundsException e)
				{
					textView.setText(value);
				}
			}
		}

		container.addView(row);
	}

	/**
	 * Returns null when any argument is null. Otherwise it returns the inflated header row, cast
	 * to ViewGroup, so the title layout's root must be a ViewGroup.
	 */
	@Override
	public ViewGroup addTitle(ViewGroup container, LayoutInflater inflater, String title, int id)
	{
		if (container == null || inflater == null || title == null)
			return null;

		View row = inflater.inflate(R.layout.record_symbol_info_title, container, false);
		row.setId(id);

		TextView textViews = row.findViewById(R.id.title);
		textViews.setText(title);

		container.addView(row, new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return (ViewGroup) row;
	}

	/**
	 * The progress bar is hidden before the checks, so a null context or a null result still
	 * clears the spinner and leaves the table empty.
	 */
	private void showInfo(BrokerInfo brokerInfo)
	{
		hideProgress();

		Context ctx = getContext();
		if (ctx == null || brokerInfo == null)
			return;

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		InfoTableBuilder builder = new InfoTableBuilder(ctx, inflater, this);

		// Rows appear in the order they are added here. A row whose value is null is dropped by
		// addLine.
		builder.setContainer(infoContainer);
		builder.addRow(
				R.string.broker_info_reg_number,
				brokerInfo.regNumber,
				R.id.broker_info_reg_number);
		builder.addRow(
				R.string.broker_info_company,
				brokerInfo.getCompany(),
				R.id.broker_info_company);
		builder.addRow(
				R.string.broker_info_reg_addr,
				brokerInfo.regAddress,
				R.id.broker_info_reg_addr);
		builder.addRow(
				R.string.broker_info_office_addr,
				brokerInfo.officesLocation,
				R.id.broker_info_office_addr);
		builder.addRow(
				R.string.broker_info_website,
				brokerInfo.website,
				R.id.broker_info_website);
		builder.addRow(
				R.string.broker_info_generic_email,
				brokerInfo.genericEmail,
				R.id.broker_info_generic_email);
		builder.addRow(
				R.string.broker_info_abuse_email,
				brokerInfo.abuseEmail,
				R.id.broker_info_abuse_email);
		builder.addRow(
				R.string.broker_info_phone,
				brokerInfo.phone,
				R.id.broker_info_phone);

		// The listener captures this BrokerInfo. Until showInfo gets this far, this file sets no
		// listener on the button.
		reportButton.setOnClickListener(view -> onReportClick(brokerInfo, view));
	}

	private void onReportClick(BrokerInfo brokerInfo, View view)
	{
		FragmentActivity activity = getActivity();
		brokerManager.openReport(activity, brokerInfo);
	}

	/**
	 * Only hides the progress bar; no error text is shown, so the info area stays empty.
	 */
	private void showError()
	{
		hideProgress();
	}

	private void showProgress()
	{
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);

	}

	private void hideProgress()
	{
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	/**
	 * Being a field initialised with the fragment, it already exists when onViewCreated passes it
	 * to loadBroker.
	 */
	private final LoadCallback<BrokerInfo> infoCallback = new LoadCallback<BrokerInfo>()
	{
		@Override
		public void onError(Exception e)
		{
			showError();
		}

		@Override
		public void onResult(BrokerInfo result)
		{
			showInfo(result);
		}
	};
}
