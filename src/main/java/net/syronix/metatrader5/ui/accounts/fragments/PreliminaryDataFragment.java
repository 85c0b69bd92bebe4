/*
 * Collects the address and identity documents for opening a real account with the server and group
 * passed in the arguments. It then either registers the account directly or moves on to the
 * finance-data screen. The lowest bit of the group's flags chooses the path. When set, the
 * agreements are hidden and the finance button is shown. When clear, the agreements are listed and
 * the allocate button is shown, enabled only while isMandatoryChecked holds. Document images come
 * from the camera or a file picker; pendingRequest remembers which document is being attached
 * until onActivityResult reads the bytes. Both paths validate and save the address and documents
 * before navigating.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import java.io.File;

import net.syronix.channels.MaterialCheckedView;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.accounts.controls.AgreementsList;
import net.syronix.metatrader5.ui.common.ContextMenuModel;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

import unnamed.AddressInfo;
import unnamed.ServerDialogArgs;
import unnamed.AccountStatusInfo;
import unnamed.AccountRegistration;
import unnamed.LocaleFormatter;
import unnamed.ServerGroupArgs;
import unnamed.UriBytesReader;
import unnamed.ProfileSaver;
import unnamed.AccountPrefs;
import unnamed.UserInfoValidator;
import unnamed.FilePickerUtils;
import unnamed.DeviceUtils;
import unnamed.PopupController;
import unnamed.UrlLauncher;
import androidx.navigation.NavOptions;

public class PreliminaryDataFragment extends PreliminaryDataFragmentBase {
  // Views
  private TextInput stateInput;
  private TextInput cityInput;
  private TextInput zipInput;
  private TextInput addressInput;
  private View requiredDocumentsView;
  private MaterialCheckedView passportView;
  private MaterialCheckedView addressProofView;
  private AgreementsList agreementsList;
  private View allocView;
  private View detailView;
  /**
   * Shows the source menu built in showCustomPicker on non-tablet devices.
   */
  PopupController dialogShower;
  /**
   * Opens agreement links for openAgreementDocument.
   */
  UrlLauncher linkOpener;

  // Work data
  private int pendingRequest = 0;

  /**
   * Target file of the last camera capture, read back in onActivityResult under request code
   * R.id.account_title.
   */
  private File photoFile = null;
  /**
   * Null until a document is attached. A later attach replaces it, and a failed read leaves it as
   * it was.
   */
  private byte[] passportBytes = null;
  private byte[] addressProofBytes = null;
  /**
   * Group flags stored by applyAgreements; only the lowest bit is tested.
   */
  private int agreementFlags = 0;


  /**
   * Stops silently when a mandatory agreement is unchecked. Validation runs on the address first,
   * then on the documents, and the first error is toasted with nothing saved. The data is saved
   * before selecting the server, so it stays saved even when selectServer or
   * allocateForRegistration fails and the method returns without navigating. The mask of checked
   * mandatory agreements becomes the alloc mode.
   */
  private void submitRegistration(ServerRecord server) {
    if (!agreementsList.isMandatoryChecked())
      return; // !Agreement was rejected

    UserInfoValidator validator = new UserInfoValidator();
    ProfileSaver saver = new ProfileSaver();
    AddressInfo address = buildAddressInfo();
    String requiredFieldsError = validator.validateAddress(requireContext(), address);
    if (requiredFieldsError != null) {
      showError(requireContext(), requiredFieldsError);
      return;
    }
    AccountStatusInfo status = buildDocumentInfo();
    String accountStatusError = validator.validateDocuments(requireContext(), status);
    if (accountStatusError != null) {
      showError(requireContext(), accountStatusError);
      return;
    }

    saver.saveAddress(address);
    saver.saveAccountStatus(status);

    AccountRegistration registration = AccountRegistration.getInstance();
    if (!registration.selectServer(server))
      return;

    registration.setAllocMode(agreementsList.getMandatoryFlagCheckedMask());
    if (registration.allocateForRegistration()) {

      // ! do not add alloc fragment to back stack
      NavOptions.Builder navOptionsBuilder = new NavOptions.Builder();
      // Popping up to and including the broker search destination means Back from the allocation
      // result skips both this form and the search.
      navOptionsBuilder.setPopUpTo(R.id.nav_broker_search, true);

      AccountPrefs prefs = new AccountPrefs(server, false);
      NavHostFragment.findNavController(this).navigate(R.id.nav_account_allocation_result, prefs.toBundle(), navOptionsBuilder.build());
    }
  }

  /*Validate data, save it and go to the "Finance data" fragment*/
  private void goToFinanceData(ServerRecord server, ServerLabelInfo.Group group) {
    // Unlike submitRegistration this path checks no agreements. It is reachable only when the
    // lowest flag bit is set, and applyAgreements then hides the agreement list.
    UserInfoValidator validator = new UserInfoValidator();
    ProfileSaver saver = new ProfileSaver();
    AddressInfo address = buildAddressInfo();
    String requiredFieldsError = validator.validateAddress(requireContext(), buildAddressInfo());
    if (requiredFieldsError != null) {
      showError(requireContext(), requiredFieldsError);
      return;
    }
    AccountStatusInfo status = buildDocumentInfo();
    String accountStatusError = validator.validateDocuments(requireContext(), status);
    if (accountStatusError != null) {
      showError(requireContext(), accountStatusError);
      return;
    }

    saver.saveAddress(address);
    saver.saveAccountStatus(status);

    ServerGroupArgs args = new ServerGroupArgs(server, group);
    NavHostFragment.findNavController(this).navigate(R.id.nav_account_finance_data, args.toBundle());
  }

  /**
   * Reads the four inputs exactly as typed; all checks are left to UserInfoValidator.
   */
  private AddressInfo buildAddressInfo() {
    String state = stateInput.getText().toString();
    String city = cityInput.getText().toString();
    String zipCode = zipInput.getText().toString();
    String address = addressInput.getText().toString();
    return new AddressInfo(state, city, zipCode, address);
  }

  /**
   * The group is parsed again from the fragment arguments on each call. Either byte array may be
   * null when nothing was attached, and validateDocuments judges that.
   */
  private AccountStatusInfo buildDocumentInfo() {
    ServerDialogArgs serverInfo = new ServerDialogArgs(getArguments());
    ServerLabelInfo.Group group = serverInfo.getGroup();
    return new AccountStatusInfo(passportBytes, addressProofBytes, group);
  }


  /**
   * Tablets get a plain AlertDialog and other devices get the ContextMenuModel shown through
   * dialogShower. Both list the camera first and the file second.
   */
  public void pickDocument(int requestCode) {
    if (DeviceUtils.isTablet())
      showAlertPicker(requestCode);
    else
      showCustomPicker(requestCode);
  }

  /**
   * Agreement entries carry their document URL as a String tag; clicks on views without one are
   * ignored.
   */
  private void onAgreementTagClick(View view) {
    Object tag = view.getTag();
    if (tag instanceof String)
      openAgreementDocument((String)tag);
  }

  /**
   * Item 0 starts a camera capture and keeps its file, and item 1 opens a file picker. The two
   * request codes tell onActivityResult where to read the bytes from. The non-tablet menu uses
   * this handler for either document, since pendingRequest records which one is meant.
   */
  private void onPassportSourceChosen(DialogInterface dialog, int which) {
    switch (which) {
      case 0:
        photoFile = FilePickerUtils.openCameraCapture(this, R.id.account_title);
        break;
      case 1:
        FilePickerUtils.openFilePicker(this, R.id.account_request_photo);
        break;
    }
  }

  public void showCustomPicker(int requestCode) {
    Context context = getActivity();
    Resources resources = (context == null) ? null : context.getResources();
    if (resources == null) return;

    ContextMenuModel menu = new ContextMenuModel(context);
    CharSequence[] items = new CharSequence[]{
      resources.getString(R.string.document_from_camera),
      resources.getString(R.string.document_from_file)
    };

    menu.setTitle(resources.getString(R.string.document_from_title));
    menu.setItems(items, this::onPassportSourceChosen);
    // Set before the menu appears so that the eventual result lands in the right document slot.
    pendingRequest = requestCode;
    dialogShower.show(menu);
  }

  /**
   * Same mapping as onPassportSourceChosen, used by the tablet dialog.
   */
  private void onAddressProofSourceChosen(DialogInterface dialogInterface, int i) {
    switch (i) {
      case 0:
        photoFile = FilePickerUtils.openCameraCapture(this, R.id.account_title);
        break;
      case 1:
        FilePickerUtils.openFilePicker(this, R.id.account_request_photo);
        break;
    }
  }

  public void showAlertPicker(int requestCode) {
    Context context = getActivity();
    Resources resources = (context == null) ? null : context.getResources();
    if (resources == null) return;

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    CharSequence[] items = new CharSequence[]{
      resources.getString(R.string.document_from_camera),
      resources.getString(R.string.document_from_file)
    };

    builder.setTitle(resources.getString(R.string.document_from_title));

    builder.setItems(items, this::onAddressProofSourceChosen);
    pendingRequest = requestCode;
    builder.show();
  }


  /**
   * Passes the document's own view id as the request, which onActivityResult matches through
   * pendingRequest.
   */
  private void onPassportClick(View view) {
    pickDocument(R.id.passport);
  }

  private void onAddressProofClick(View view) {
    pickDocument(R.id.address_proof);
  }

  private void onAgreementsChecked(View view) {
    updateDocumentsVisibility();
  }

  /**
   * Allocation needs a server; without one the click only writes a journal entry.
   */
  private void onAllocClick(ServerDialogArgs args, View view) {
    final ServerRecord server = args.getServer();
    if (server != null)
      submitRegistration(server);
    else
      Journal.add("Preliminary Data", "Server not defined.");
  }

  private void onFinanceClick(ServerDialogArgs args, View view) {
    final ServerRecord server = args.getServer();
    final ServerLabelInfo.Group group = args.getGroup();
    goToFinanceData(server, group);
  }


  @Override
  public void onResume() {
    super.onResume();
    setTitleRes(R.string.open_real_account_title);
    setSubtitle(getString(R.string.personal_info));
  }

  /**
   * Does nothing until the views exist. Example: flags 3 gives 3 & 1 = 1, so the finance button is
   * shown and the allocate button hidden; flags 2 gives the reverse. The allocate button's enabled
   * state is refreshed here on every agreement checkbox change through onAgreementsChecked.
   */
  private void updateDocumentsVisibility() {
    if (agreementsList == null) return;
    if (detailView == null || allocView == null) return;

    if ((agreementFlags & 1) != 0) {
      // ! enable manual allocation
      detailView.setVisibility(View.VISIBLE);
      allocView.setVisibility(View.GONE);
    } else {
      // ! enable alloc mode
      detailView.setVisibility(View.GONE);
      allocView.setVisibility(View.VISIBLE);
    }
    allocView.setEnabled(agreementsList.isMandatoryChecked());
  }

  /**
   * One listener instance is shared by every agreement entry.
   */
  private final View.OnClickListener agreementClickListener = this::onAgreementTagClick;

  // Open the agreement document
  private void openAgreementDocument(String url) {
    // The URL goes through localizeUrl together with the supported language codes, then opens
    // through linkOpener.
    url = LocaleFormatter.localizeUrl(url, "en|ru|es|pt|zh|ar|cs|fr|it|de|el|id|jp|pl|tr");
    linkOpener.open(getContext(), url, true);
  }

  /**
   * With the lowest flag bit set, the agreements are never handed to the list, which stays hidden.
   */
  private void applyAgreements(ServerLabelInfo.Agreement[] agreements, int flags) {
    agreementFlags = flags;
    if ((flags & 1) != 0) {
      agreementsList.setVisibility(View.GONE);
    } else {
      agreementsList.setVisibility(View.VISIBLE);
      agreementsList.setupAgreements(agreements);
    }
    updateDocumentsVisibility();
  }

  /**
   * An empty message shows no toast, although the caller still stops.
   */
  private void showError(Context context, String text) {
    if (!TextUtils.isEmpty(text))
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    stateInput = v.findViewById(R.id.state);
    cityInput = v.findViewById(R.id.city);
    zipInput = v.findViewById(R.id.zip);
    addressInput = v.findViewById(R.id.address);

    requiredDocumentsView = v.findViewById(R.id.required_documents);

    agreementsList = v.findViewById(R.id.agreements_preliminary);
    allocView = v.findViewById(R.id.alloc_preliminary);
    detailView = v.findViewById(R.id.detail_preliminary);


    // Restore entered data
    AccountRegistration registration = AccountRegistration.getInstance();
    // The restored values come from AccountRegistration. The max lengths are 32 for city, 16 for
    // zip, 32 for state and 48 for address. The right-hand hints get 2 for city and 6 for address.
    if (cityInput != null) {
      cityInput.setRightHint(getString(R.string.text_length_hint, 2));
      cityInput.setMaxLengthFilter(32);
      cityInput.setText(registration.getCity());
    }
    if (zipInput != null) {
      zipInput.setMaxLengthFilter(16);
      zipInput.setText(registration.getZip());
    }
    if (stateInput != null) {
      stateInput.setMaxLengthFilter(32);
      stateInput.setText(registration.getState());
    }
    if (addressInput != null) {
      addressInput.setRightHint(getString(R.string.text_length_hint, 6));
      addressInput.setMaxLengthFilter(48);
      addressInput.setText(registration.getAddress());
    }

    // Create callbacks
    passportView = v.findViewById(R.id.passport);
    if (passportView != null) {
      // With auto toggling off, a tap opens the source picker, and onActivityResult sets the
      // checked mark from whether bytes are held.
      passportView.setAutoToggleMode(false);
      passportView.setOnClickListener(this::onPassportClick);
    }
    addressProofView = v.findViewById(R.id.address_proof);
    if (addressProofView != null) {
      addressProofView.setAutoToggleMode(false);
      addressProofView.setOnClickListener(this::onAddressProofClick);
    }
    if (agreementsList != null) {
      agreementsList.setOnClickListener(agreementClickListener);
      agreementsList.setOnChecked(this::onAgreementsChecked);
    }

    // The same parsed arguments are captured by both button listeners.
    ServerDialogArgs args = new ServerDialogArgs(getArguments());
    if (allocView != null) {
      allocView.setOnClickListener(view -> onAllocClick(args, view));
    }
    if (detailView != null) {
      detailView.setOnClickListener(view -> onFinanceClick(args, view));
    }


    ServerLabelInfo.Group group = args.getGroup();

    // Whether the documents section is visible depends on the group alone.
    if (group.requireDocuments()) {
      requiredDocumentsView.setVisibility(View.VISIBLE);
    } else {
      requiredDocumentsView.setVisibility(View.GONE);
    }

    applyAgreements(group.agreements, group.flags);
    updateDocumentsVisibility();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_account_register_real, container, false);
    return view;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed result leaves the stored documents unchanged.
    if (resultCode != Activity.RESULT_OK) return;

    byte[] attachedBytes = null;

    // Retrieve the photo contents
    if (requestCode == R.id.account_title) {
      // Camera result: bytes are read from photoFile, and if it is null only a journal entry is
      // made.
      if (photoFile != null) {
        Uri photoUri = Uri.fromFile(photoFile);
        attachedBytes = UriBytesReader.read(photoUri, getActivity().getContentResolver());
      } else
        Journal.add("Accounts", "take photo internal error");
    }
    // File picker result: bytes are read from the returned URI. A null URI is logged as "(empty)"
    // and still passed to the reader.
    if (requestCode == R.id.account_request_photo && data != null) {
      Uri uri = data.getData();
      String text = (uri == null) ? "(empty)" : uri.toString();
      Journal.debug("%1$s", "Attach uri: " + text);

      attachedBytes = UriBytesReader.read(uri, getActivity().getContentResolver());
    }
    // Example: after tapping the passport row and taking a photo, pendingRequest is R.id.passport,
    // so the photo bytes go to passportBytes. The address proof keeps whatever it already had.
    int id = pendingRequest;
    if (id == R.id.passport && attachedBytes != null) {
      passportBytes = attachedBytes;
    }
    if (id == R.id.address_proof && attachedBytes != null) {
      addressProofBytes = attachedBytes;
    }

    // Both marks are refreshed on every result, so after a failed read each one still shows
    // whether its earlier bytes are held.
    if (passportView != null) passportView.setChecked(passportBytes != null);
    if (addressProofView != null) addressProofView.setChecked(addressProofBytes != null);
  }
}
