/*
 * Groups symbol records into named folders for the add-symbol list; fromRecords builds the
 * folders, each holding its records in input order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syronix.metatrader5.types.SymbolRecord;

/**
 * A folder of symbols in the add-symbol list: its name and the symbols shown under it.
 */
public class SymbolGroup {
    public final String name;
    public final List<SymbolRecord> records = new ArrayList<>();

    public SymbolGroup(String name) {
        this.name = name;
    }

    public void addRecord(SymbolRecord record) {
        records.add(record);
    }

    /**
     * Found symbols by their folder (the path without the symbol's own name: "Forex\EURUSD" is in
     * "Forex"), the folders in the order their first symbol comes.
     */
    public static List<SymbolGroup> fromRecords(List<SymbolRecord> found) {
        // LinkedHashMap keeps folders in order of first appearance: paths Forex\EURUSD,
        // Metals\XAUUSD and Forex\GBPUSD give Forex with two records, then Metals.
        final Map<String, SymbolGroup> groups = new LinkedHashMap<>();
        for (SymbolRecord record : found) {
            final String path = record.path == null ? "" : record.path;
            final int end = path.lastIndexOf('\\');
            // With no backslash, the whole path is the folder name; a null path is handled as
            // empty text and shares a folder with other empty paths.
            final String folder = end < 0 ? path : path.substring(0, end);
            SymbolGroup group = groups.get(folder);
            if (group == null) {
                group = new SymbolGroup(folder);
                groups.put(folder, group);
            }
            group.addRecord(record);
        }
        return new ArrayList<>(groups.values());
    }
}
