/*
 * Lets the user edit the colours of the terminal's selected history chart through a list of twelve
 * colour entries and a spinner of four schemes. onViewCreated reads the chart's current colours
 * into colorInfo, which the list adapter, the colour picker callback and the scheme listener all
 * read or replace. Picking a colour switches colorInfo to custom type 3 and moves the spinner to
 * CUSTOM without reloading colours. Picking a scheme loads stored custom colours or the terminal
 * defaults. The done menu item saves the result to the chart and pops the back stack.
 */
package net.syronix.metatrader5.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.ChartColorInfo;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5.ui.indicators.view.LineStyleView;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.ColorPickerDialog;
import unnamed.ThemeHelper;
import unnamed.ToolbarHelper;

public class ChartColorSettingsFragment extends BaseToolbarFragment {
  private Terminal terminal;

  /**
   * Forwards menu creation and clicks to the fragment's own addMenuItems and
   * onOptionsItemSelected; it is added to the toolbar in onStart and removed in onStop.
   */
  private final MenuProvider menuProvider = new MenuProvider() {
    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
      return ChartColorSettingsFragment.this.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onMenuClosed(Menu menu) {
      MenuProvider.super.onMenuClosed(menu);
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
      ChartColorSettingsFragment.this.addMenuItems(menu, menuInflater);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
      MenuProvider.super.onPrepareMenu(menu);
    }
  };
  private ThemeHelper colorSchemes;
  private Toolbar toolbar;
  private ChartColorInfo colorInfo;
  private ColorItemAdapter colorAdapter;
  private MetaTraderSpinner schemeSpinner;
  /**
   * True only between a colour edit and the spinner callback that edit triggers, so that callback
   * keeps the edited colours instead of loading a scheme.
   */
  private boolean skipSchemeSelection = false;

  @Override
  public void onStart() {
    super.onStart();

    setTitleRes(R.string.chart_color_settings);
    // toolbar is only looked up at the end of onViewCreated; when that returned early without a
    // terminal, it stays null and no done item is added.
    if (toolbar != null) {
      toolbar.addMenuProvider(menuProvider);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (toolbar != null) {
      toolbar.removeMenuProvider(menuProvider);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without a terminal instance nothing is set up, and the adapter, the spinner and colorInfo
    // stay null.
    if ((terminal = Terminal.peekInstance()) == null) {
      return;
    }

    Context context = view.getContext();
    ListView list = view.findViewById(R.id.settings_list);
    colorSchemes = new ThemeHelper(context);
    colorInfo = terminal.historyChartGetCurrentColors(terminal.historySelectedChart());
    list.setAdapter(colorAdapter = new ColorItemAdapter(context, colorInfo));
    list.setOnItemClickListener(new ColorClickListener(this) {
      // The indexes match the ColorItem ids from buildItems and the slots in updateItems, so all
      // three must keep the same order; an index outside 0 to 11 changes nothing.
      private void applyColorToInfo(ChartColorInfo colorInfo, int index, int color) {
        switch (index) {
          case 0:
            colorInfo.foreground = color;
            break;
          case 1:
            colorInfo.grid = color;
            break;
          case 2:
            colorInfo.chartUp = color;
            break;
          case 3:
            colorInfo.chartDown = color;
            break;
          case 4:
            colorInfo.bullCandle = color;
            break;
          case 5:
            colorInfo.bearCandle = color;
            break;
          case 6:
            colorInfo.chartLine = color;
            break;
          case 7:
            colorInfo.volume = color;
            break;
          case 8:
            colorInfo.bid = color;
            break;
          case 9:
            colorInfo.ask = color;
            break;
          case 10:
            colorInfo.last = color;
            break;
          case 11:
            colorInfo.stopLevel = color;
            break;
        }
      }

      @Override
      public void onColorChanged(int index, int color) {
        // Any edit turns the scheme into custom type 3, which maps to the CUSTOM spinner position.
        colorInfo.type = 3;
        applyColorToInfo(colorInfo, index, color);
        // Must be set before setSelection, which fires the listener that consumes the flag only
        // when the position changes.
        int position = ColorScheme.fromType(colorInfo.type).ordinal();
        // Example: with the spinner on index 0 the flag is set, so the callback from
        // setSelection(3) clears it and returns; with the spinner already on CUSTOM no callback
        // fires and the flag stays false.
        skipSchemeSelection = schemeSpinner.getSelectedItemPosition() != position;
        schemeSpinner.setSelection(position);
        colorAdapter.updateItems(colorInfo);
        colorAdapter.notifyDataSetChanged();
      }
    });

    MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(
            context,
            R.layout.record_param_spinner,
            R.id.param_title);

    adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
    adapter.setTitle(R.string.chart_color_scheme);
    adapter.addAll(ColorScheme.getSchemeNames(context));

    schemeSpinner = view.findViewById(R.id.scheme_type);
    schemeSpinner.setAdapter(adapter);
    schemeSpinner.setOnItemSelectedListener(new SchemeSelectListener() {
      // For schemes other than custom, colorInfo becomes a new object holding the terminal's
      // default colours for that type and the current theme, and later edits and saves work on it.
      // For custom, colorInfo is kept when loadCustomColors succeeds and is otherwise reread from
      // the chart.
      private void applyScheme(int scheme) {
        boolean darkTheme = ThemeHelper.isDarkTheme(requireContext());
        int type = ColorScheme.toSchemeType(scheme);
        if (type == 3) {
          if (!colorSchemes.loadCustomColors(colorInfo)) {
            colorInfo = terminal.historyChartGetCurrentColors(terminal.historySelectedChart());
          }
        } else {
          colorInfo = terminal.historyChartGetDefaultColors(type, darkTheme);
        }
        colorAdapter.updateItems(colorInfo);
        colorAdapter.notifyDataSetChanged();
      }

      @Override
      void onSchemeSelected(int scheme) {
        // the selection was switched to custom after a color edit, keep the edited colors
        if (skipSchemeSelection) {
          skipSchemeSelection = false;
          return;
        }
        applyScheme(scheme);
      }
    });
    // Starts the spinner on the scheme of the chart's current colours, so type 4 gives
    // COLOR_ON_WHITE at position 0. The flag is false here, so if the spinner reports this
    // selection, applyScheme reloads that scheme's colours.
    schemeSpinner.setSelection(ColorScheme.fromType(colorInfo.type).ordinal());

    toolbar = ToolbarHelper.findToolbar(this);
  }

  @Override
  public void addMenuItems(Menu menu, MenuInflater menuInflater) {
    // Uses R.id.menu_done so that onOptionsItemSelected can recognise the item.
    MenuItem item = menu.add(Menu.NONE, R.id.menu_done, Menu.NONE, R.string.button_done);
    if (item != null) {
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }
  }

  public void saveColorScheme() {
    // Only custom colours are stored through ThemeHelper. Every scheme, custom or not, is then
    // applied to the selected chart for the current theme, and Publisher is given 1003.
    if (colorInfo.type == 3) {
      colorSchemes.saveCustomColors(colorInfo);
    }
    boolean darkTheme = ThemeHelper.isDarkTheme(requireContext());
    terminal.historyChartSetColorScheme(terminal.historySelectedChart(), colorInfo, darkTheme);
    Publisher.publish(1003);
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    return inflater.inflate(
      R.layout.fragment_chart_color_settings, container, false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Saves before popping the back stack; the super result is still returned for every item.
    if (item.getItemId() == R.id.menu_done) {
      saveColorScheme();
      NavHostFragment.findNavController(this).popBackStack();
    }
    return super.onOptionsItemSelected(item);
  }

  private static class ColorItem {
    int id;
    int color;
    int titleRes;

    ColorItem(int id, int color, int title) {
      this.id = id;
      this.color = color;
      this.titleRes = title;
    }
  }

  /**
   * Holds exactly twelve items whose positions equal their ids. updateItems changes their colours
   * in place, so callers must call notifyDataSetChanged afterwards.
   */
  private static class ColorItemAdapter extends BaseAdapter {
    private final ColorItem[] items;
    private final LayoutInflater inflater;

    ColorItemAdapter(Context context, ChartColorInfo colorInfo) {
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      items = buildItems(colorInfo);
    }

    private ColorItem[] buildItems(ChartColorInfo colorInfo) {
      ArrayList<ColorItem> res = new ArrayList<>(12);
      res.add(new ColorItem(0, colorInfo.foreground, R.string.chart_color_foreground));
      res.add(new ColorItem(1, colorInfo.grid, R.string.chart_color_grid));
      res.add(new ColorItem(2, colorInfo.chartUp, R.string.chart_color_bar_up));
      res.add(new ColorItem(3, colorInfo.chartDown, R.string.chart_color_bar_down));
      res.add(new ColorItem(4, colorInfo.bullCandle, R.string.chart_color_bull_candle));
      res.add(new ColorItem(5, colorInfo.bearCandle, R.string.chart_color_bear_candle));
      res.add(new ColorItem(6, colorInfo.chartLine, R.string.chart_color_chart_line));
      res.add(new ColorItem(7, colorInfo.volume, R.string.chart_color_volume));
      res.add(new ColorItem(8, colorInfo.bid, R.string.chart_color_bid));
      res.add(new ColorItem(9, colorInfo.ask, R.string.chart_color_ask));
      res.add(new ColorItem(10, colorInfo.last, R.string.chart_color_last));
      res.add(new ColorItem(11, colorInfo.stopLevel, R.string.chart_color_stop_levels));
      return res.toArray(new ColorItem[0]);
    }

    void updateItems(ChartColorInfo colorInfo) {
      items[0].color = colorInfo.foreground;
      items[1].color = colorInfo.grid;
      items[2].color = colorInfo.chartUp;
      items[3].color = colorInfo.chartDown;
      items[4].color = colorInfo.bullCandle;
      items[5].color = colorInfo.bearCandle;
      items[6].color = colorInfo.chartLine;
      items[7].color = colorInfo.volume;
      items[8].color = colorInfo.bid;
      items[9].color = colorInfo.ask;
      items[10].color = colorInfo.last;
      items[11].color = colorInfo.stopLevel;
    }

    @Override
    public int getCount() {
      return items.length;
    }

    @Override
    public Object getItem(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      return items[position].id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      // Reuses a recycled row when one is passed in and inflates a new one otherwise.
      if (view == null) {
        view = inflater.inflate(R.layout.record_param_chart, parent, false);
      }
      LineStyleView line = view.findViewById(R.id.param_line);
      TextView title = view.findViewById(R.id.title);
      ChartColorSettingsFragment.ColorItem item = items[position];

      line.setColor(item.color);
      title.setText(item.titleRes);
      return view;
    }
  }

  private abstract static class ColorClickListener implements AdapterView.OnItemClickListener {
    private final Fragment fragment;

    ColorClickListener(Fragment fragment) {
      this.fragment = fragment;
    }

    /**
     * Passes the item's id, which serves as its index in applyColorToInfo, then closes the dialog.
     */
    private void onColorPicked(ColorItem color, ColorPickerDialog dialog, int utilsColor) {
      onColorChanged(color.id, utilsColor);
      dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ChartColorSettingsFragment.ColorItem item =
        (ChartColorSettingsFragment.ColorItem) parent.getItemAtPosition(position);
      ColorPickerDialog dialog = new ColorPickerDialog();
      dialog.setColor(item.color);
      // The dialog is shown through the parent fragment manager with an empty tag, and the
      // listener captures this row's item and dialog.
      dialog.show(fragment.getParentFragmentManager(), "");
      dialog.setOnColorSelectedListener((utilsColor) -> onColorPicked(item, dialog, utilsColor));
    }

    public abstract void onColorChanged(int id, int color);
  }

  private abstract static class SchemeSelectListener implements
    AdapterView.OnItemSelectedListener {
    abstract void onSchemeSelected(int index);

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Passes the raw spinner position, which toSchemeType later maps to a type.
      onSchemeSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  /**
   * Declaration order is the spinner order, so ordinal, fromIndex and getSchemeNames all use the
   * same positions.
   */
  private enum ColorScheme {
    COLOR_ON_WHITE, GREEN_ON_BLACK, BLACK_ON_WHITE, CUSTOM;

    static String[] getSchemeNames(Context context) {
      ColorScheme[] items = ColorScheme.values();
      String[] res = new String[items.length];
      for (int i = 0; i < items.length; ++i) {
        res[i] = context.getString(getSchemeNameRes(items[i]));
      }
      return res;
    }

    static int getSchemeNameRes(ColorScheme scheme) {
      switch (scheme) {
        case COLOR_ON_WHITE:
          return R.string.chart_color_scheme_light;
        case GREEN_ON_BLACK:
          return R.string.chart_color_scheme_black;
        case BLACK_ON_WHITE:
          return R.string.chart_color_scheme_white;
        default:
          return R.string.chart_color_scheme_custom;
      }
    }

    /**
     * Maps a spinner position to the terminal's scheme type: 0 to 4, 1 to 1, 2 to 2, and 3 or any
     * out-of-range index to custom 3.
     */
    static int toSchemeType(int index) {
      ColorScheme scheme = fromIndex(index);
      switch (scheme) {
        case GREEN_ON_BLACK:
          return 1;
        case BLACK_ON_WHITE:
          return 2;
        case COLOR_ON_WHITE:
          return 4;
        default:
          return 3;
      }
    }

    /**
     * Reverses toSchemeType; an unknown type falls back to CUSTOM, so the spinner then shows
     * custom.
     */
    private static ColorScheme fromType(int type) {
      switch (type) {
        case 1:
          return GREEN_ON_BLACK;
        case 2:
          return BLACK_ON_WHITE;
        case 4:
          return COLOR_ON_WHITE;
        case 3:
          return CUSTOM;
      }
      return CUSTOM;
    }

    static ColorScheme fromIndex(int index) {
      ColorScheme[] instances = ColorScheme.values();
      if (0 <= index && index < instances.length) {
        return instances[index];
      }
      return CUSTOM;
    }
  }
}
