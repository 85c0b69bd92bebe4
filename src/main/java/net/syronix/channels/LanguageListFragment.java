/*
 * Shows a selectable list of languages and hands the chosen one back to the screen that opened it.
 * onCreate reads the optional INITIAL_LANGUAGE argument, observes the view model's list and
 * selection, and asks the view model to load. When the list arrives, the adapter is filled and the
 * entry matching that tag is selected, which updates the adapter and scrolls to it. A click
 * selects the item, stores it under "language" in the saved state of the back stack entry named by
 * BACK_STACK_ENTRY, and pops this screen.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syronix.metatrader5np.R;

import unnamed.ClickListener;
import unnamed.LanguageAdapter;
import unnamed.LanguageItem;
import unnamed.StringIds;

public class LanguageListFragment extends BaseListFragment {
    /**
     * Compared with Locale.toString() of each item's locale. It stays null without the argument,
     * and null then matches an item that has no locale.
     */
    private String initialLanguage;

    private RecyclerView recycler;

    /**
     * Created in the constructor, so the adapter and its selection outlive view recreation, and
     * each new view reuses it.
     */
    private final LanguageAdapter adapter;
    private LanguageListViewModel viewModel;

    public LanguageListFragment() {
        super();
        adapter = new LanguageAdapter();
    }

    private void onBackClicked(View view) {
        navigateBack();
    }

    private void onLanguagesLoaded(List<LanguageItem> languages) {
        adapter.setItems(languages);

        final LanguageItem item = viewModel.findLanguage(
                initialLanguage,
                languages);
        if (item != null) {
            viewModel.select(item);
        }
    }

    protected void navigateBack() {
        NavHostFragment.findNavController(this).popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the loaded list and the selection survive configuration
        // changes for as long as the fragment stays.
        viewModel = new ViewModelProvider(this).get(LanguageListViewModel.class);

        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("INITIAL_LANGUAGE")) {
            initialLanguage = arguments.getString("INITIAL_LANGUAGE");
        }

        viewModel.getSelected().observe(this, this::updateSelection);
        // languagesLive starts as an empty list, so onLanguagesLoaded first runs with no items and
        // selects nothing. The real list follows the post made by loadLanguages.
        viewModel.getLanguages().observe(this, this::onLanguagesLoaded);

        viewModel.loadLanguages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(StringIds.language);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recycler = view.findViewById(R.id.list);
        recycler.setAdapter(adapter);

        adapter.setClickListener(new ClickListener<LanguageItem>() {
            @Override
            public void onClick(final LanguageItem item) {
                viewModel.select(item);

                final Bundle arguments = getArguments();
                if (arguments != null) {
                    // getInt yields 0 when the key is missing. getBackStackEntry throws
                    // IllegalArgumentException when that destination is not on the back stack, so
                    // the opener must pass the id of an entry that is.
                    final int destination = arguments.getInt("BACK_STACK_ENTRY");
                    NavHostFragment
                            .findNavController(LanguageListFragment.this)
                            .getBackStackEntry(destination)
                                .getSavedStateHandle()
                                .set("language", item);
                }

                // Pops only after the result is stored, so the previous entry finds it in its
                // saved state when it becomes current.
                navigateBack();
            }
        });

        final View tabletPageContainer = view.findViewById(R.id.tablet_page_container);
        // Single-pane layouts collapse the tablet container. Layouts without it are passed over by
        // the null check.
        if (!isTwoPane() && tabletPageContainer != null) {
            tabletPageContainer.setVisibility(View.GONE);
        }

        final View backButton = view.findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackClicked(v));
        }
    }

    private void updateSelection(LanguageItem item) {
        adapter.setSelection(item);

        // recycler is set only in onViewCreated. Until then only the adapter's selection changes.
        if (recycler != null) {
            recycler.scrollToPosition(adapter.getSelectedPosition());
        }
    }
}
