// Stand-in for the jsqlite/spatialite binding (native, not served by any registry): the rows of Database.get_table.
package jsqlite;

import java.util.Vector;

public class TableResult {
    public final Vector<String[]> rows = new Vector<>();
}
