/*
 * Lists the terminal's certificates and offers import, export and delete. reloadCertificates fills
 * the adapter from Terminal.peekInstance(); it runs on view creation, on each start, and on
 * publisher event 1012 while the fragment is started. The toolbar import item opens a document
 * picker, and the chosen file goes to CertificateImportActivity. Tapping a row offers export or
 * delete. Export stores pendingCertificate and opens a create-document picker. The URI that comes
 * back goes to importCertificate, which asks for a password and runs CertificateImportTask with
 * the certificate, the password and that URI. The two request codes in onActivityResult tell the
 * flows apart.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalCertificates;
import net.syronix.metatrader5.ui.accounts.CertificateImportActivity;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.CertificateImportTask;
import unnamed.CertificateInfo;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.MenuIconProvider;
import unnamed.ReferralApi;
import unnamed.ToolbarHelper;

public class CertificatesFragment extends BaseToolbarFragment
		implements EventListener, AdapterView.OnItemClickListener
{
	private Toolbar toolbar;
	private CertificateAdapter certificateAdapter;
	private final Handler handler = new Handler();
	/**
	 * Set by exportCertificate before its picker opens and read in onActivityResult. It is cleared
	 * when a delete begins or a password dialog is built.
	 */
	private CertificateInfo pendingCertificate = null;

	@Override
	public void onStart()
	{
		super.onStart();
		resetMainActivity();
		setTitleRes(R.string.certificates);
		// The options menu is enabled only on phones; the toolbar menu provider below is added on
		// every device.
		if (!DeviceUtils.isTablet())
			setHasOptionsMenu(true);
		// Pairs with the unsubscribe in onStop, so event-driven reloads happen only while the
		// fragment is started.
		Publisher.subscribe(1012, this);
		reloadCertificates();
		setBarColors(R.drawable.accounts_background, R.color.nav_bar_background);
		// The provider is added on every start and removed on every stop, so repeated start and
		// stop cycles never add it twice.
		if (toolbar != null)
			toolbar.addMenuProvider(menuCallbacks);
		updateOptionsMenu();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Publisher.unsubscribe(1012, this);
		if (toolbar != null)
			toolbar.removeMenuProvider(menuCallbacks);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		toolbar = ToolbarHelper.getToolbar(this);
		certificateAdapter = new CertificateAdapter(view.getContext());
		ListView list = view.findViewById(R.id.certificates_list);
		if (list != null)
		{
			list.setAdapter(certificateAdapter);
			list.setOnItemClickListener(this);
		}
		reloadCertificates();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                       Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_certificates, container, false);
	}

	/**
	 * invalidateMenu makes the toolbar rebuild its items through menuCallbacks before the base
	 * class updates its own menu.
	 */
	@Override
	protected boolean updateOptionsMenu()
	{
		if (toolbar != null)
			toolbar.invalidateMenu();

		return super.updateOptionsMenu();
	}

	private final MenuProvider menuCallbacks = new MenuProvider()
	{
		/** {@inheritDoc} */
		@Override
		public void onCreateMenu(Menu menu, MenuInflater inflater)
		{
			addMenuItems(menu, inflater);
		}

		/** {@inheritDoc} */
		@Override
		public boolean onMenuItemSelected(MenuItem item)
		{
			// Toolbar clicks go to onOptionsItemSelected, so toolbar and options-menu clicks share
			// one handler.
			return onOptionsItemSelected(item);
		}
	};

	@Override
	public void addMenuItems(Menu menu, MenuInflater inflater)
	{
		MenuItem menuItem = menu.add(0, R.id.menu_certificates_import, 1, R.string.certificate_import);
		if (menuItem != null)
		{
			MenuIconProvider menuIconProvider = new MenuIconProvider(getContext());
			menuItem.setIcon(menuIconProvider.getIcon(R.drawable.ic_add));
			menuItem.setEnabled(true);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancelled picker, is ignored.
		if (resultCode != Activity.RESULT_OK)
			return;
		// This request code is the one launchFilePicker uses for choosing a file to import.
		if (requestCode == R.id.menu_channel_search)
		{
			if (data != null)
			{
				Uri uri = data.getData();
				onImportFileChosen(uri);
			}
		}

		// This request code is the one exportCertificate uses, and it is acted on only while a
		// pendingCertificate is held.
		if (requestCode == R.id.menu_certificates_import && pendingCertificate != null)
		{
			if (data != null)
			{
				Uri uri = data.getData();
				importCertificate(pendingCertificate, uri);
			}
		}
	}

	/**
	 * The chosen file is handed to CertificateImportActivity as an ACTION_VIEW intent instead of
	 * being imported here.
	 */
	private void onImportFileChosen(Uri uri)
	{
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			Intent intent = new Intent(activity, CertificateImportActivity.class);
			intent.setAction(Intent.ACTION_VIEW).setData(uri);
			startActivity(intent);
		}
	}


	/**
	 * Returns false when no app can handle ACTION_OPEN_DOCUMENT. onOptionsItemSelected reports the
	 * item as handled either way.
	 */
	private boolean launchFilePicker()
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/x-pkcs12");
		try
		{
			startActivityForResult(intent, R.id.menu_channel_search);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.menu_certificates_import)
		{
			launchFilePicker();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Resources resources = getActivity().getResources();
		if (resources == null)
			return;

		final CertificateInfo certificate = (CertificateInfo) parent.getItemAtPosition(position);
		if (certificate == null)
			return;

		// The positions of these two entries decide the action: 0 exports and any other index
		// deletes.
		CharSequence[] items = new CharSequence[2];
		items[0] = resources.getString(R.string.certificate_export);
		items[1] = resources.getString(R.string.certificate_delete);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(certificate.subjectCn);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// For export the dialog only starts the picker; the write happens after the result
				// comes back.
				if (item == 0)
					exportCertificate(certificate);
				else
					deleteCertificate(certificate);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onEvent(int eventID, int ivalue, Object svalue)
	{
		reloadCertificates();
	}

	/**
	 * Keeps the leading digits of subjectCn up to the first non-digit, then adds "_", subjectOu
	 * and ".pfx". With subjectCn "123ABC" and subjectOu "X" the name is "123_X.pfx". With "ABC",
	 * or with an all-digit or null subjectCn, nothing comes before "_", giving "_X.pfx".
	 */
	private String buildExportFileName(CertificateInfo source)
	{
		StringBuilder sb = new StringBuilder();
		if (source.subjectCn != null)
		{
			for (int i = 0, len = source.subjectCn.length(); i < len; i++)
				if (!Character.isDigit(source.subjectCn.charAt(i)))
				{
					sb.append(source.subjectCn, 0, i);
					break;
				}
		}
		sb.append("_");
		sb.append(source.subjectOu);
		sb.append(".pfx");
		return sb.toString();
	}

	protected void deleteCertificate(CertificateInfo source)
	{
		if (source == null)
			return;

		// Starting a delete drops any held export target.
		pendingCertificate = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(source.subjectCn);
		builder.setMessage(getString(R.string.certificate_delete_prompt, source.subjectCn));
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Deletion runs only if the terminal instance exists when OK is pressed. The
				// adapter is only notified here; its items are replaced by reloadCertificates.
				TerminalCertificates certCtrl = Terminal.peekInstance();
				if (certCtrl != null)
				{
					certCtrl.certificatesDelete(source.name);
					ReferralApi.logSilentPair("certificate", "delete");
					certificateAdapter.notifyDataSetChanged();
				}
			}
		});
		// If the window token is no longer valid the dialog is silently not shown.
		try
		{
			builder.create().show();
		}
		catch (WindowManager.BadTokenException ignore)
		{
		}
	}

	/**
	 * Returns without a dialog when certificate is null or the fragment has no activity. Otherwise
	 * the password dialog's OK starts the task with the certificate, the typed password and
	 * contentUri.
	 */
	private void importCertificate(CertificateInfo certificate, Uri contentUri)
	{
		if (certificate == null)
			return;

		Context context = getActivity();
		if (context == null)
			return;

		pendingCertificate = null;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(certificate.subjectCn);
		builder.setView(inflater.inflate(R.layout.control_certificate_password, null, false));
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			private EditText findPasswordField(DialogInterface dialog)
			{
				final AlertDialog alertDialog = (AlertDialog) dialog;
				Window alertWindow = alertDialog.getWindow();
				if (alertWindow == null)
					return null;

				return alertWindow.findViewById(R.id.password);
			}

			private void startImport(Editable editable)
			{
				// The task is posted 100 ms later on the fragment's handler, so it starts after
				// the click handler has returned.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The Editable is read when the task starts, not at the moment OK is
						// tapped.
						CertificateImportTask task = new CertificateImportTask(context);
						task.execute(certificate, editable.toString(), contentUri);
					}
				}, 100);
			}

			public void onClick(DialogInterface dialog, int id)
			{
				EditText editText = findPasswordField(dialog);
				if (editText != null)
					startImport(editText.getText());
			}
		});

		try
		{
			Dialog dialog = builder.create();
			// The keyboard is requested for the password field, and touches outside do not cancel
			// the dialog, so a stray tap cannot drop the pending task.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		catch (WindowManager.BadTokenException ignore)
		{
		}
	}

	private void exportCertificate(CertificateInfo certificate)
	{
		// Stored before the picker opens because its result arrives later in onActivityResult.
		pendingCertificate = certificate;
		String name = buildExportFileName(certificate);

		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/x-pkcs12");
		intent.putExtra(Intent.EXTRA_TITLE, name);
		try
		{
			startActivityForResult(intent, R.id.menu_certificates_import);
		}
		catch (ActivityNotFoundException e)
		{
		}
	}

	/**
	 * Returns and keeps the current list when the terminal, adapter or root view is missing, or
	 * when certificatesGet returns false. Otherwise it rebuilds the adapter and switches between
	 * the list view and the empty-list view.
	 */
	protected void reloadCertificates()
	{
		final TerminalCertificates source = Terminal.peekInstance();
		final View rootView = getView();
		if (source == null
				|| certificateAdapter == null
				|| rootView == null)
			return;

		List<CertificateInfo> list = new ArrayList<>();
		if (!source.certificatesGet(list))
			return;

		// Items are cleared only after certificatesGet succeeds, so a failed read never blanks the
		// list.
		certificateAdapter.clear();
		View list_view = rootView.findViewById(R.id.certificates_list);
		View empty_view = rootView.findViewById(R.id.certificates_empty_lis);

		if (list.isEmpty())
		{
			if (list_view != null)
				list_view.setVisibility(View.GONE);
			if (empty_view != null)
				empty_view.setVisibility(View.VISIBLE);
		}
		else
		{
			// Entries that are null or have a null subjectCn are skipped.
			for (CertificateInfo cert : list)
			{
				if (cert != null && cert.subjectCn != null)
				{
					certificateAdapter.add(cert);
				}
			}
			if (list_view != null)
				list_view.setVisibility(View.VISIBLE);
			if (empty_view != null)
				empty_view.setVisibility(View.GONE);
		}
	}

	/**
	 * The base ArrayAdapter puts each item's toString() into certificate_cn; getView then adds the
	 * issuer name.
	 */
	private static class CertificateAdapter extends ArrayAdapter<CertificateInfo>
	{

		public CertificateAdapter(Context context)
		{

			super(context,
					R.layout.record_certificate,
					R.id.certificate_cn);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// The base class inflates record_certificate or reuses convertView and fills the CN
			// text before the issuer is set.
			View view = super.getView(position, convertView, parent);
			if (view != null)
			{
				CertificateInfo item = getItem(position);
				TextView textView = view.findViewById(R.id.certificate_issuer_cn);
				if (item != null && textView != null)
					textView.setText(item.issuerCn);
			}
			return view;
		}
	}
}
