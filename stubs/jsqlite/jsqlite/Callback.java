// Stand-in for the jsqlite/spatialite binding (native, not served by any registry): receives rows of Database.exec.
package jsqlite;

public interface Callback {
    void columns(String[] names);

    boolean newrow(String[] row);
}
